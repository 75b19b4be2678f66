/*
 * Answers what kind of network the device is on: getConnectedInfo asks ConnectivityManager for the
 * active network and keeps it only while it is connected. Every other method here, and
 * NetworkUtil.isOnline, starts from that one query. Each call queries afresh, so results can
 * change between calls and nothing is cached.
 */
package internet.speedtest.networkspeedtest;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/**
 * The type of the connected active network.
 */
public class Connect {

    /**
     * The active network when it is connected, else null.
     */
    static NetworkInfo getConnectedInfo(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // An active network that exists but is still connecting, or has disconnected, counts as no
        // network, so callers get null rather than a half-ready NetworkInfo.
        return info != null && info.isConnected() ? info : null;
    }

    public static boolean isConnectedWifi(Context context) {
        NetworkInfo info = getConnectedInfo(context);
        // False both when offline and when the connected network is of another type, such as
        // mobile or Ethernet.
        return info != null && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    public static boolean isConnectedMobile(Context context) {
        NetworkInfo info = getConnectedInfo(context);
        return info != null && info.getType() == ConnectivityManager.TYPE_MOBILE;
    }

    /**
     * The mobile data generation for the subtype of the connected network, or the subtype's own
     * name when it has no generation here.
     */
    public static String getConnectTypeMobileData(Context context) {
        NetworkInfo info = getConnectedInfo(context);
        if (info == null) {
            return "";
        }
        // Only the subtype is read and the network type is not checked here; e.g. subtype
        // NETWORK_TYPE_HSPAP gives "3G" and NETWORK_TYPE_NR gives "5G".
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return "2G";
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
                return "3G";
            case TelephonyManager.NETWORK_TYPE_LTE:
                return "4G";
            case TelephonyManager.NETWORK_TYPE_NR:
                return "5G";
            default:
                return info.getSubtypeName();
        }
    }
}
