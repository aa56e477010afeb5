/*
 * Keeps two fixed-length sample windows, Wi-Fi and mobile, as shared static state. initialize must
 * run before any sample is added; it fills each window with 300 zeros.
 */
package app.net;

import java.util.ArrayList;
import java.util.List;

public class TrafficHistory {
    private static List<Long> wifiHistory = new ArrayList<>();
    private static List<Long> mobileHistory = new ArrayList<>();

    public static long wifiTotal = 0;
    public static long mobileTotal = 0;

    public static boolean initialized = false;

    /**
     * Returns the live list, not a copy; a later initialize replaces it.
     */
    public static List<Long> getWifiHistory() {
        return wifiHistory;
    }

    public static void addWifiSample(Long x) {
        // Drops the oldest sample before appending, so the length stays 300; this throws on an
        // empty list.
        wifiHistory.remove(0);
        wifiHistory.add(x);
    }

    public static List<Long> getMobileHistory() {
        return mobileHistory;
    }

    public static void addMobileSample(Long x) {
        mobileHistory.remove(0);
        mobileHistory.add(x);
    }

    public static void initialize() {
        wifiHistory = new ArrayList<>();
        mobileHistory = new ArrayList<>();
        initialized = true;

        for (int i = 0; i < 300; i++) {
            wifiHistory.add(0L);
            mobileHistory.add(0L);
        }
    }
}
