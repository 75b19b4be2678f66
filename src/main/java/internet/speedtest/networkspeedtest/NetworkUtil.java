/*
 * Reports whether any network is connected, whatever its type, through the same query Connect
 * uses.
 */
package internet.speedtest.networkspeedtest;

import android.content.Context;

public class NetworkUtil {

    /**
     * Whether the active network is connected.
     */
    public static boolean isOnline(Context context) {
        return Connect.getConnectedInfo(context) != null;
    }
}
