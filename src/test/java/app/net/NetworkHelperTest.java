/*
 * Robolectric tests of NetworkHelper's two queries. Each test sets the shadowed
 * ConnectivityManager's active network, and for Wi-Fi also the WifiManager connection info and
 * signal scale. It then checks getNetworkSummary's list and getConnectionType's string. The
 * summary lists the type first, then a name, then for Wi-Fi a signal percent.
 */
package app.net;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.ShadowWifiManager;

@RunWith(RobolectricTestRunner.class)
public class NetworkHelperTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Passing null stands for having no active network.
     */
    private void connect(NetworkInfo info) {
        shadowOf(context.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(info);
    }

    /**
     * Builds a connected network of the given ConnectivityManager type; only the type differs
     * between cases.
     */
    private static NetworkInfo network(int type) {
        return ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED);
    }

    @Test
    public void wifiSummaryShowsSsidAndSignalPercent() {
        connect(network(ConnectivityManager.TYPE_WIFI));
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("home");
        shadowOf(context.getSystemService(WifiManager.class)).setConnectionInfo(info);
        // Level 4 of 0..9.
        ShadowWifiManager.setSignalLevelInPercent(0.5f);

        // The SSID keeps its quotes. 44% is level 4 over 9 steps, 4 / 9 = 0.444, shown as 44.
        assertEquals(Arrays.asList("wifi_enabled", "\"home\"", "44%"), NetworkHelper.getNetworkSummary(context));
        assertEquals("wifi_enabled", NetworkHelper.getConnectionType(context));

        // A network whose SSID the app may not read.
        shadowOf(context.getSystemService(WifiManager.class)).setConnectionInfo(ShadowWifiInfo.newInstance());
        // A fresh WifiInfo has no readable SSID, so the name falls back to "WiFi".
        assertEquals("WiFi", NetworkHelper.getNetworkSummary(context).get(1));
    }

    @Test
    public void mobileAndNoConnectionSummaries() {
        connect(network(ConnectivityManager.TYPE_MOBILE));
        assertEquals(Arrays.asList("mobile_enabled", "Mobile Data"), NetworkHelper.getNetworkSummary(context));

        // Ethernet counts as neither Wi-Fi nor mobile, so the summary holds only the no_connection
        // type.
        connect(network(ConnectivityManager.TYPE_ETHERNET));
        assertEquals(Arrays.asList("no_connection"), NetworkHelper.getNetworkSummary(context));
        connect(null);
        assertEquals("no_connection", NetworkHelper.getConnectionType(context));
    }
}
