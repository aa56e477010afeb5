/*
 * Robolectric tests of DataService's recording. setUp sets both traffic counters to 1000 and reads
 * once, so TrafficReader's next delta counts only the bytes a test adds; it also resets
 * TrafficHistory. Each test then picks the active network and raises the counters. It either runs
 * the service's real loop or calls record() directly, then checks today_data, month_data and the
 * history samples.
 */
package com.tofabd.internetspeedmeter.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import app.net.TrafficHistory;
import app.net.TrafficReader;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowTrafficStats;

@RunWith(RobolectricTestRunner.class)
public class DataServiceTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final SharedPreferences today = context.getSharedPreferences("today_data", Context.MODE_PRIVATE);

    private void connect(int type) {
        // A negative type means no active network.
        NetworkInfo info = type < 0 ? null : ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf(context.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(info);
    }

    /** Sets the counters' totals; bytes after this are the next reading's delta. */
    private void traffic(int rx, int tx) {
        ShadowTrafficStats.setTotalRxBytes(rx);
        ShadowTrafficStats.setTotalTxBytes(tx);
    }

    @Before
    public void setUp() {
        // This baseline read makes a test's first record() see the bytes added since then, not the
        // zeros of a first reading.
        traffic(1000, 1000);
        TrafficReader.getTrafficDelta();
        TrafficHistory.initialize();
    }

    @Test
    public void recordsWifiTrafficEachSecondWhileRunning() throws Exception {
        connect(ConnectivityManager.TYPE_WIFI);
        // (1300 - 1000) + (1200 - 1000) = 500 bytes, all counted as Wi-Fi.
        traffic(1300, 1200);
        ServiceController<DataService> controller =
                Robolectric.buildService(DataService.class).create().startCommand(0, 1);
        // Polls up to 40 times, 50 ms apart, until the loop's first posted record() has run;
        // idling runs it on the main looper.
        for (int i = 0; i < 40 && today.getLong("wifi_data", 0) == 0; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(500, today.getLong("wifi_data", 0));
        assertEquals(0, today.getLong("mobile_data", 0));
        // The newest sample sits at index 299, the end of the 300-sample window.
        assertEquals(500, (long) TrafficHistory.getWifiHistory().get(299));
        assertTrue(DataService.running);

        controller.destroy();
        // destroy runs onDestroy, which clears the flag at once; the loop thread stops at its next
        // check.
        assertFalse(DataService.running);
    }

    @Test
    public void countsMobileTrafficAndNothingWithoutConnection() {
        // setupService only creates the service, so no loop thread runs and record() runs only
        // when called.
        DataService service = Robolectric.setupService(DataService.class);
        connect(ConnectivityManager.TYPE_MOBILE);
        traffic(1100, 1100);
        // (1100 - 1000) twice gives 200 mobile bytes.
        service.record();
        connect(-1);
        traffic(1500, 1500);
        // The next 800 bytes arrive with no connection, so they are read off and counted nowhere.
        service.record();

        assertEquals(0, today.getLong("wifi_data", 0));
        assertEquals(200, today.getLong("mobile_data", 0));
        // A sample for the network in use, 0 for the other, none without a connection.
        assertEquals(200, (long) TrafficHistory.getMobileHistory().get(299));
        // Index 299 holds the 0 from the mobile pass, because the no-connection pass added no
        // sample.
        assertEquals(0, (long) TrafficHistory.getWifiHistory().get(299));
    }

    @Test
    public void filesTheFinishedDayAndStartsTodayAtZero() throws Exception {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, -1);
        String yesterday = new SimpleDateFormat("MMM dd, yyyy", Locale.US).format(c.getTime());
        // today_data still dated yesterday stands for a day that ended before it was filed.
        today.edit().putLong("wifi_data", 5000).putLong("mobile_data", 7000).putString("date", yesterday).commit();
        connect(ConnectivityManager.TYPE_WIFI);
        // 10 new received bytes, counted after the filing has reset today to zero.
        traffic(1010, 1000);

        Robolectric.setupService(DataService.class).record();

        JSONObject filed = new JSONObject(context.getSharedPreferences("month_data", Context.MODE_PRIVATE)
                .getString(yesterday, null));
        assertEquals("5000", filed.getString("wifi_data"));
        assertEquals("7000", filed.getString("mobile_data"));
        // The -1 default makes a missing key fail the check instead of passing as 0.
        assertEquals(10, today.getLong("wifi_data", -1));
        assertEquals(0, today.getLong("mobile_data", -1));
    }
}
