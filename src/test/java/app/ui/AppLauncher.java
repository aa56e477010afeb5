/*
 * Runs the whole app once under Robolectric. It sets up MainActivity, creates DataService from the
 * intent the activity started, and lets three seconds of recording pass. It then prints the header
 * totals and each listed row, and saves the drawn screen as a PNG under target. Destroying the
 * service at the end clears its recording flag, so its loop thread stops.
 */
package app.ui;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import app.model.UsageEntry;

import com.tofabd.internetspeedmeter.R;
import com.tofabd.internetspeedmeter.service.DataService;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app under Robolectric, its host here: mvn -q test -Dtest=AppLauncher
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {
    @Test
    public void run() throws Exception {
        ActivityController<MainActivity> activity = Robolectric.buildActivity(MainActivity.class).setup();
        Application app = RuntimeEnvironment.getApplication();
        ServiceController<DataService> service = Robolectric
                .buildService(DataService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        for (int i = 0; i < 3; i++) {
            Thread.sleep(1000);
            // record() calls and other posted work pile up on the main looper during the sleep;
            // idling runs them.
            shadowOf(Looper.getMainLooper()).idle();
        }

        View screen = activity.get().getWindow().getDecorView();
        System.out.println("Wi-Fi " + text(screen, R.id.id_wifi) + " | mobile " + text(screen, R.id.id_mobile)
                + " | total " + text(screen, R.id.id_total));
        MonthFragment fragment = (MonthFragment) activity.get().getSupportFragmentManager().getFragments().get(0);
        for (UsageEntry entry : fragment.entries) {
            System.out.println(entry.date + " | " + entry.wifi + " | " + entry.mobile + " | " + entry.total);
        }

        // Native graphics mode makes draw produce real pixels, and the decor view already has its
        // laid-out size.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/screenshot.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/screenshot.png");
        activity.pause();
        // onDestroy sets recording to false, which ends the background loop within about a second.
        service.destroy();
    }

    private static String text(View screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}
