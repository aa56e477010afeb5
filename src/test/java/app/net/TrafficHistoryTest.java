/*
 * Checks that TrafficHistory keeps a window of 300 samples per network and drops the oldest.
 */
package app.net;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class TrafficHistoryTest {
    @Test
    public void keepsTheLast300SamplesOfEachNetwork() {
        TrafficHistory.initialize();
        for (long i = 1; i <= 301; i++) {
            TrafficHistory.addWifiSample(i);
            TrafficHistory.addMobileSample(i * 10);
        }
        assertEquals(300, TrafficHistory.getWifiHistory().size());
        // 301 samples go into 300 places, so sample 1 falls out. The oldest kept is 2, and the
        // newest sits at index 299.
        assertEquals(2L, (long) TrafficHistory.getWifiHistory().get(0));
        assertEquals(301L, (long) TrafficHistory.getWifiHistory().get(299));
        assertEquals(300, TrafficHistory.getMobileHistory().size());
        assertEquals(20L, (long) TrafficHistory.getMobileHistory().get(0));
    }
}
