/*
 * Describes the active connection as a short list of strings for display. getConnectionType
 * classifies the active network as Wi-Fi, mobile or none, and getNetworkSummary builds on that
 * tag. For Wi-Fi it adds the network name and turns the signal into a percentage.
 */
package app.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.util.ArrayList;
import java.util.List;

public class NetworkHelper {
    /**
     * The list shape depends on the tag: Wi-Fi gives the tag, the SSID when connection info
     * exists, then a percentage; mobile gives the tag then "Mobile Data"; otherwise only
     * "no_connection".
     */
    public static List<String> getNetworkSummary(Context context) {
        List<String> summary = new ArrayList<>();

        String connectionType = getConnectionType(context);
        int signal = 0;
        String text = "";

        // Compares against the tags returned by getConnectionType.
        if(connectionType.equals("wifi_enabled"))
        {
            summary.add("wifi_enabled");

            WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = null;
            if(wifiManager != null) {
                wifiInfo = wifiManager.getConnectionInfo();
            }
            int rssi = 0;
            if(wifiInfo != null) {
                rssi = wifiInfo.getRssi();
                summary.add(wifiInfo.getSSID());

                // Handle unknown SSID naming
                if (summary.get(1).equals("<unknown ssid>")) {
                    summary.set(1, "WiFi");
                }
            }
            // Returns a level from 0 to 9. The next line scales it to 0 to 100: level 9 gives 100
            // and level 4 gives 44, because the integer cast truncates 44.4.
            signal = WifiManager.calculateSignalLevel(rssi, 10);
            signal = (int)(signal / 9.0 * 100);

            text = Integer.toString(signal) + "%";
        }
        else if(connectionType.equals("mobile_enabled"))
        {
            summary.add("mobile_enabled");
            text = "Mobile Data";
        }
        else {
            text = "no_connection";
        }
        summary.add(text);

        return summary;
    }

    public static String getConnectionType(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Any active network that is neither Wi-Fi nor mobile also stays "no_connection".
        String connectionType = "no_connection";
        if(connectivityManager != null) {
            NetworkInfo info = connectivityManager.getActiveNetworkInfo();
            if(info != null)
            {
                if(info.getType() == ConnectivityManager.TYPE_WIFI)
                {
                    connectionType = "wifi_enabled";
                }
                else if(info.getType() == ConnectivityManager.TYPE_MOBILE){
                    connectionType = "mobile_enabled";
                }
            }
        }

        return connectionType;
    }

}
