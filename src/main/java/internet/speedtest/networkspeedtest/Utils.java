/*
 * Shared helpers for the screens: static fields for the public address details, a one-button
 * warning dialog, and lookups of this device's local IPv4 address and MAC address through
 * NetworkInterface.
 */
package internet.speedtest.networkspeedtest;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

public class Utils {
    // Filled by the WAN lookup of FragmentInfo; "" until it succeeds.
    public static String WAN_IP = "";
    /**
     * These fields are static, so every screen reads the same values for the life of the process.
     */
    public static String ISP = "";
    public static String COUNTRY_CODE = "";

    public static void showWarningDialog(Context context, String message) {
        // The OK button has no listener, so pressing it only dismisses the dialog.
        new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    /**
     * This device's IPv4 address on the local network, or "" when it has none.
     */
    public static String getPrivateIP() {
        try {
            for (NetworkInterface intf : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress addr : Collections.list(intf.getInetAddresses())) {
                    // The first non-loopback IPv4 address in interface enumeration order wins,
                    // whichever interface carries it. IPv6 addresses are passed over.
                    if (!addr.isLoopbackAddress() && addr instanceof Inet4Address) {
                        return addr.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * The hardware address of the named interface (of the first one that has one, when the name
     * is null) as colon-separated hex, or "" when there is none.
     */
    public static String getMACAddress(String interfaceName) {
        try {
            for (NetworkInterface intf : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                // When a name is given, other interfaces are skipped. The match ignores case, so
                // "WLAN0" finds wlan0.
                if (interfaceName != null && !intf.getName().equalsIgnoreCase(interfaceName)) {
                    continue;
                }
                byte[] mac = intf.getHardwareAddress();
                // Interfaces that report no hardware address are skipped, so the search goes on to
                // the next interface.
                if (mac == null || mac.length == 0) {
                    continue;
                }
                StringBuilder buf = new StringBuilder();
                for (byte b : mac) {
                    if (buf.length() > 0) {
                        buf.append(':');
                    }
                    // %02X formats each byte as two upper-case hex digits, and negative bytes as
                    // their unsigned value, so bytes 0x0A and 0xF2 become "0A:F2".
                    buf.append(String.format("%02X", b));
                }
                return buf.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }
}
