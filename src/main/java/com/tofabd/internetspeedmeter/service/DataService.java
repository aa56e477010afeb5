/*
 * Keeps per-day byte totals for Wi-Fi and mobile in SharedPreferences. onStartCommand starts one
 * background thread that posts record() to a Handler once a second. record() reads today_data,
 * files a finished day into month_data, adds TrafficReader's delta to the active network's total
 * and feeds TrafficHistory, then writes today_data back. The static running flag lets
 * RestartDataService skip a second start, and onDestroy clears both flags so the loop ends.
 */
package com.tofabd.internetspeedmeter.service;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.IBinder;

import app.net.NetworkHelper;
import app.net.TrafficHistory;
import app.net.TrafficReader;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

/**
 * Records the bytes sent and received once a second as Wi-Fi or mobile usage: today's totals in
 * "today_data", each finished day in "month_data" under its day key.
 */
public class DataService extends Service {
    /**
     * Static, so it is per process; it is set on every start command and cleared in onDestroy.
     */
    public static boolean running = false;

    /**
     * Day keys as MonthFragment reads them: this pattern with US month names.
     */
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("MMM dd, yyyy", Locale.US);
    /**
     * Bound to the looper of the creating thread, which for a service is the main thread, so
     * record() never runs concurrently with itself.
     */
    private final Handler handler = new Handler();
    /**
     * volatile so that the loop thread sees the false written by onDestroy on another thread.
     */
    private volatile boolean recording = false;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (!TrafficHistory.initialized) {
            TrafficHistory.initialize();
        }
        // A repeated start command finds recording already true and starts no second thread.
        if (!recording) {
            recording = true;
            startRecordThread();
        }
        running = true;
        // START_STICKY asks the system to recreate the service after it kills the process.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        recording = false;
        running = false;
        super.onDestroy();
    }

    private void startRecordThread() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The flag is read once per pass, so the loop ends about a second at most after
                // onDestroy.
                while (recording) {
                    // All reading and writing is posted to the handler, created with the service.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            record();
                        }
                    });

                    try {
                        Thread.sleep(1000);
                    }
                    catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

    /**
     * Adds the bytes since the previous call to today's Wi-Fi or mobile total; first files
     * the day that "today_data" belongs to when that is not today.
     */
    void record() {
        String today = dateFormat.format(Calendar.getInstance().getTime());
        SharedPreferences pref = getSharedPreferences("today_data", MODE_PRIVATE);
        long wifi = pref.getLong("wifi_data", 0);
        long mobile = pref.getLong("mobile_data", 0);
        // On the very first run no date is stored, so it defaults to today and nothing is filed.
        String day = pref.getString("date", today);

        // Example: date holds yesterday with 5000 and 7000 bytes. That pair is filed under
        // yesterday's key, and counting restarts at 0 before today's bytes are added.
        if (!day.equals(today)) {
            try {
                // Byte counts as strings, the form MonthFragment reads.
                JSONObject json = new JSONObject();
                json.put("wifi_data", Long.toString(wifi));
                json.put("mobile_data", Long.toString(mobile));
                getSharedPreferences("month_data", MODE_PRIVATE).edit()
                        .putString(day, json.toString())
                        .apply();
            }
            catch (Exception e) {
                e.printStackTrace();
            }
            // The reset happens whether or not the filing succeeded.
            wifi = 0;
            mobile = 0;
        }

        // Elements 0 and 1 are the received and sent bytes since the previous read; only their sum
        // is counted.
        List<Long> delta = TrafficReader.getTrafficDelta();
        long bytes = delta.get(0) + delta.get(1);
        // For any other value, such as no_connection, the delta is still consumed but added to
        // neither total nor history.
        String connectionType = NetworkHelper.getConnectionType(this);
        if (connectionType.equals("wifi_enabled")) {
            wifi += bytes;
            TrafficHistory.addWifiSample(bytes);
            TrafficHistory.addMobileSample(0L);
        }
        else if (connectionType.equals("mobile_enabled")) {
            mobile += bytes;
            TrafficHistory.addWifiSample(0L);
            TrafficHistory.addMobileSample(bytes);
        }

        // Writing "date" on every pass is what lets the next call detect a change of day.
        pref.edit()
                .putLong("wifi_data", wifi)
                .putLong("mobile_data", mobile)
                .putString("date", today)
                .apply();
    }
}
