/*
 * Checks that TrafficReader reports received and sent bytes as the change since its previous call.
 */
package app.net;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Field;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowTrafficStats;

@RunWith(RobolectricTestRunner.class)
public class TrafficReaderTest {
    @Test
    public void firstCallIsZeroThenBytesSincePreviousCall() throws Exception {
        // A fresh process: no reading yet, whatever other tests read before.
        for (String name : new String[] {"lastRxBytes", "lastTxBytes"}) {
            Field f = TrafficReader.class.getDeclaredField(name);
            f.setAccessible(true);
            // Zero in both fields marks that there is no earlier reading, so the first call
            // returns zeros instead of the whole counters.
            f.setLong(null, 0);
        }
        ShadowTrafficStats.setTotalRxBytes(5000);
        ShadowTrafficStats.setTotalTxBytes(3000);
        assertEquals(Arrays.asList(0L, 0L), TrafficReader.getTrafficDelta());

        ShadowTrafficStats.setTotalRxBytes(5600);
        ShadowTrafficStats.setTotalTxBytes(3250);
        // 5600 - 5000 = 600 received and 3250 - 3000 = 250 sent. The next call sees no change and
        // returns zeros.
        assertEquals(Arrays.asList(600L, 250L), TrafficReader.getTrafficDelta());
        assertEquals(Arrays.asList(0L, 0L), TrafficReader.getTrafficDelta());
    }
}
