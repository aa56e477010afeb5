/*
 * Measures the bytes received and sent since the previous call, using device-wide TrafficStats
 * counters remembered in static fields.
 */
package app.net;

import android.net.TrafficStats;

import java.util.ArrayList;
import java.util.List;

public class TrafficReader {
    private static long lastRxBytes, lastTxBytes;

    public static List<Long> getTrafficDelta() {
        List<Long> result = new ArrayList<>();

        // A zero means no earlier reading, so the first call seeds the counter and returns deltas
        // near zero.
        if (lastRxBytes == 0) {
            lastRxBytes = TrafficStats.getTotalRxBytes();
        }
        if (lastTxBytes == 0) {
            lastTxBytes = TrafficStats.getTotalTxBytes();
        }

        long totalRxBytes = TrafficStats.getTotalRxBytes();
        long rxDelta = totalRxBytes - lastRxBytes;
        long totalTxBytes = TrafficStats.getTotalTxBytes();
        long txDelta = totalTxBytes - lastTxBytes;

        lastRxBytes = totalRxBytes;
        lastTxBytes = totalTxBytes;

        // The result holds the received delta first and the sent delta second.
        result.add(rxDelta);
        result.add(txDelta);

        return result;
    }
}
