/*
 * Robolectric tests of the month screen that MainActivity shows. Each test seeds month_data with
 * JSON day records and today_data with byte counts, sets up the activity and idles the main
 * looper. It then checks MonthFragment's thirty rows, the header's summed totals, the pruning of
 * old day keys and the regular refresh of today. The helpers write keys and records in the same
 * form DataService files them.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.tofabd.internetspeedmeter.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MonthScreenTest {
    /**
     * 1 MB is 1024 * 1024 bytes, which the expected sizes assume: 1536 MB shows as 1.5 GB.
     */
    private static final long MB = 1024 * 1024;

    /**
     * Uses the same pattern and US locale as DataService's day keys, counted back from the current
     * date.
     */
    private static String dayKey(int daysAgo) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, -daysAgo);
        return new SimpleDateFormat("MMM dd, yyyy", Locale.US).format(c.getTime());
    }

    /**
     * Byte counts go in as strings, the form DataService writes.
     */
    private static String record(long wifiBytes, long mobileBytes) {
        return "{\"wifi_data\":\"" + wifiBytes + "\",\"mobile_data\":\"" + mobileBytes + "\"}";
    }

    private static String text(ActivityController<MainActivity> controller, int id) {
        return ((TextView) controller.get().findViewById(id)).getText().toString();
    }

    @Test
    public void showsThirtyDaysTodayFirstWithHeaderSumsAndRefreshesToday() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Days 1 and 3 have full records and day 2 a partial one. Days 38 and 39 lie outside the
        // thirty listed days and test the pruning.
        context.getSharedPreferences("month_data", Context.MODE_PRIVATE).edit()
                .putString(dayKey(1), record(1536 * MB, 512 * MB))
                // A record without mobile_data shows as a day with no record.
                .putString(dayKey(2), "{\"wifi_data\":\"5\"}")
                .putString(dayKey(3), record(100 * MB, 0))
                .putString(dayKey(38), record(7 * MB, 0))
                .putString(dayKey(39), record(9 * MB, 0))
                .commit();
        context.getSharedPreferences("today_data", Context.MODE_PRIVATE).edit()
                .putLong("wifi_data", 10 * MB).putLong("mobile_data", 2 * MB).commit();

        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        MonthFragment fragment = (MonthFragment) controller.get().getSupportFragmentManager().getFragments().get(0);

        // Today plus the 29 days before it, whether or not they have a record.
        assertEquals(30, fragment.recyclerView.getAdapter().getItemCount());
        assertEquals("Today", ((TextView) fragment.recyclerView.getChildAt(0).findViewById(R.id.row_date)).getText());
        // Today's total is 10 MB + 2 MB from today_data.
        assertEquals("12 MB", ((TextView) fragment.recyclerView.getChildAt(0).findViewById(R.id.row_total)).getText());
        assertEquals(dayKey(1), fragment.entries.get(1).date);
        assertEquals("1.5 GB", fragment.entries.get(1).wifi);
        // 1536 MB + 512 MB = 2048 MB, shown as 2 GB.
        assertEquals("2 GB", fragment.entries.get(1).total);
        // Day 2's partial record and day 4, which has none, both show 0 MB.
        assertEquals("0 MB", fragment.entries.get(2).total);
        assertEquals("0 MB", fragment.entries.get(4).total);
        assertEquals("100 MB", fragment.entries.get(3).wifi);
        // The header sums the listed days, today included.
        assertEquals("1.61 GB", text(controller, R.id.id_wifi));
        // Mobile: 2 + 512 = 514 MB, which is below 1 GB, so it stays in MB.
        assertEquals("514 MB", text(controller, R.id.id_mobile));
        // Total: 1646 + 514 = 2160 MB, and 2160 / 1024 = 2.109, shown as 2.11 GB.
        assertEquals("2.11 GB", text(controller, R.id.id_total));
        // Days 30 to 38 back are kept, older ones removed.
        assertTrue(context.getSharedPreferences("month_data", Context.MODE_PRIVATE).contains(dayKey(38)));
        assertFalse(context.getSharedPreferences("month_data", Context.MODE_PRIVATE).contains(dayKey(39)));

        // Today's row and the header follow today_data each second.
        context.getSharedPreferences("today_data", Context.MODE_PRIVATE).edit()
                .putLong("mobile_data", 12 * MB).commit();
        // 1.5 s covers at least one refresh pass; idling then runs the posted update on the main
        // thread.
        Thread.sleep(1500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("12 MB", fragment.entries.get(0).mobile);
        // 12 MB replaces the 2 MB, so the header's mobile sum becomes 512 + 12 = 524 MB.
        assertEquals("524 MB", text(controller, R.id.id_mobile));
        controller.pause();
    }

    @Test
    public void recreatedViewKeepsTodayInHeaderAndStopsTheOldLoop() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        context.getSharedPreferences("month_data", Context.MODE_PRIVATE).edit()
                .putString(dayKey(1), record(0, 100 * MB)).commit();
        context.getSharedPreferences("today_data", Context.MODE_PRIVATE).edit()
                .putLong("mobile_data", 20 * MB).commit();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        // The refresh thread is held in a static field, so the old reference must be taken before
        // the view is rebuilt and the field is replaced.
        Thread oldLoop = MonthFragment.refreshThread;

        // Away to another screen and back: the same fragment instance makes a new view.
        controller.get().getSupportFragmentManager().beginTransaction()
                .replace(android.R.id.content, new Fragment()).addToBackStack(null).commit();
        // Idling runs the replace, which destroys MonthFragment's view while the fragment stays on
        // the back stack.
        shadowOf(Looper.getMainLooper()).idle();
        // Popping the back stack makes the same fragment create its view again.
        controller.get().getSupportFragmentManager().popBackStack();
        shadowOf(Looper.getMainLooper()).idle();

        // 100 MB from yesterday plus 20 MB today: today is still counted after the rebuild.
        assertEquals("120 MB", text(controller, R.id.id_mobile));
        // Waits up to 2.5 s for the first view's loop to end; it must not keep running beside the
        // new one.
        oldLoop.join(2500);
        assertFalse(oldLoop.isAlive());
        controller.pause();
    }
}
