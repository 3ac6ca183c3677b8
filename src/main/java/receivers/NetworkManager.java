/*
 * Classifies the active connection from ConnectivityManager's NetworkInfo, first by connection
 * type and then, for mobile, by the radio subtype, returning "none", "wifi", "4g", "3g" or
 * "mobile".
 */
package receivers;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/**
 * Tells which kind of connection the device is on: "none", "wifi", or for a mobile network
 * "4g", "3g" or "mobile" (anything slower).
 */
public class NetworkManager {

    private final Context context;

    public NetworkManager(Context context) {
        // Prefers the application context, so the instance does not hold on to an activity; falls
        // back to the given one when that is null.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public String get_Current_Network_Type() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // No active network, or one that is not connected yet, counts as "none".
        if (info == null || !info.isConnected()) {
            return "none";
        }
        // Ethernet is reported as "wifi" as well.
        if (info.getType() == ConnectivityManager.TYPE_WIFI || info.getType() == ConnectivityManager.TYPE_ETHERNET) {
            return "wifi";
        }
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_LTE:
            case TelephonyManager.NETWORK_TYPE_NR:
            case TelephonyManager.NETWORK_TYPE_IWLAN:
                return "4g";
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                return "3g";
            // Any other subtype falls here, including unknown and older ones such as EDGE.
            default:
                return "mobile";
        }
    }
}
