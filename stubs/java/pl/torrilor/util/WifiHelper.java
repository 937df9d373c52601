/*
 * Stand-in for the host app (pl.torrilor2) and for the Wi-Fi device: reads the connection that
 * WifiManager holds, and keeps the access point as WifiManager's soft-AP configuration, which a
 * toggle sets or clears on the main looper, as a device brings the access point up after a while.
 */
package pl.torrilor.util;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;

import pl.torrilor.SEApp;

@SuppressWarnings("deprecation")
public class WifiHelper {
    private WifiManager getManager() {
        return (WifiManager) SEApp.get().getSystemService(Context.WIFI_SERVICE);
    }

    /** The dotted IPv4 address of the current Wi-Fi connection, or null without one. */
    public String getIP() {
        WifiInfo info = getManager().getConnectionInfo();
        int ip = info == null ? 0 : info.getIpAddress();
        if (ip == 0)
            return null;
        return (ip & 0xff) + "." + (ip >> 8 & 0xff) + "." + (ip >> 16 & 0xff) + "." + (ip >>> 24);
    }

    public String getSSID() {
        WifiInfo info = getManager().getConnectionInfo();
        return info == null ? null : info.getSSID();
    }

    public boolean isWifiAP() {
        return getManager().getWifiApConfiguration() != null;
    }

    public void toggleWifiAP() {
        final WifiConfiguration config = isWifiAP() ? null : new WifiConfiguration();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                getManager().setWifiApConfiguration(config);
            }
        });
    }
}
