package internet.speedtest.networkspeedtest;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;

import standin.StandInServer;

import org.robolectric.RuntimeEnvironment;

/**
 * Points the app at the stand-in server and its Wi-Fi at 127.0.0.1/29, so that nothing but
 * loopback is reached or probed.
 */
final class StandIns {
    static void setUp() throws Exception {
        StandInServer.start();
        Utils.WAN_IP = "";
        DhcpInfo dhcpInfo = new DhcpInfo();
        // Android keeps DhcpInfo addresses as little-endian ints, so the big-endian literals are
        // byte-reversed.
        dhcpInfo.ipAddress = Integer.reverseBytes(0x7f000001);
        dhcpInfo.netmask = Integer.reverseBytes(0xfffffff8);
        Context context = RuntimeEnvironment.getApplication();
        shadowOf((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).setDhcpInfo(dhcpInfo);
    }
}
