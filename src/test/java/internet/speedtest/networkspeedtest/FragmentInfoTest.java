package internet.speedtest.networkspeedtest;

import static internet.speedtest.networkspeedtest.FragmentHomeTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiManager;

@RunWith(RobolectricTestRunner.class)
public class FragmentInfoTest {
    /**
     * Application context, used to reach the system services that the shadows fake.
     */
    private Context context;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        StandIns.setUp();
        context = RuntimeEnvironment.getApplication();
    }

    /**
     * Installs a connected NetworkInfo of the given type and subtype as the active network; the
     * tests call it before start, so the activity is built with that network in place.
     */
    private void connect(int type, int subtype) {
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, subtype, true, NetworkInfo.State.CONNECTED));
    }

    /**
     * Casts the found view to TextView, so a missing id gives a NullPointerException and a view of
     * another type gives a ClassCastException.
     */
    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void wifiShowsAddressesTypeAndWanFromTheGeoIpService() throws Exception {
        connect(ConnectivityManager.TYPE_WIFI, 0);
        activity = MainActivityTest.start();
        // The WAN lookup finishes off the main thread, so the label is polled rather than read at
        // once.
        waitFor(() -> text(R.id.tv_wan).equals("127.0.0.1"), 20);
        assertEquals("Loopback Broadband", text(R.id.tv_isp));
        assertEquals("SG", Utils.COUNTRY_CODE);
        assertEquals("Wifi", text(R.id.tv_network));
        // Each pattern also matches the empty string, so an unavailable LAN address or MAC passes,
        // but a LAN address starting with 127. fails.
        assertTrue(text(R.id.tv_lan).matches("((?!127\\.)(\\d+\\.){3}\\d+)?"));
        assertTrue(text(R.id.tv_mac).matches("(([0-9A-F]{2}:)+[0-9A-F]{2})?"));

        // Robolectric's WifiManager gives this share of the top level whatever the RSSI.
        ShadowWifiManager.setSignalLevelInPercent(0.8f);
        // Idling the main looper lets the registered receiver handle the broadcast before the
        // label is checked.
        activity.sendBroadcast(new Intent(WifiManager.RSSI_CHANGED_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.signal_good), text(R.id.tv_wifi_strength));

        activity.findViewById(R.id.policy).performClick();
        // This is null if the click started no activity, which makes the next line throw.
        Intent policy = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, policy.getAction());
        assertEquals(activity.getString(R.string.privacy_url), policy.getDataString());

        // A later start shows the stored WAN IP and ISP.
        activity = MainActivityTest.start();
        // These are read without waiting, so the stored values must already be on screen when
        // start returns.
        assertEquals("127.0.0.1", text(R.id.tv_wan));
        assertEquals("Loopback Broadband", text(R.id.tv_isp));
    }

    @Test
    public void mobileShowsItsGeneration() {
        connect(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE);
        activity = MainActivityTest.start();
        assertEquals("4G", text(R.id.tv_network));
        // A mobile connection hides the Wi-Fi section.
        assertEquals(View.GONE, activity.findViewById(R.id.layout_wifi).getVisibility());
    }

    @Test
    public void wanLookupRetriedWhenConnectivityReturns() throws Exception {
        // Pointing the proxy at port 1 of loopback makes the WAN lookup fail, as the empty WAN_IP
        // below confirms. The old port is kept so it can be restored; if the test stops before
        // that, the next StandIns.setUp sets the port again.
        String port = System.getProperty("http.proxyPort");
        System.setProperty("http.proxyPort", "1");
        activity = MainActivityTest.start();
        // FragmentPagerAdapter tags its pages "android:switcher:<pager id>:<position>", so this
        // finds the page at position 1.
        FragmentInfo info = (FragmentInfo) activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":1");
        // A failed lookup leaves the label unchanged, so the test waits for the task itself to
        // finish.
        waitFor(() -> info.getIPTask.getStatus() == android.os.AsyncTask.Status.FINISHED, 20);
        assertEquals("", Utils.WAN_IP);

        System.setProperty("http.proxyPort", port);
        // The connectivity broadcast makes the page run the lookup again, this time through the
        // restored proxy.
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitFor(() -> text(R.id.tv_wan).equals("127.0.0.1"), 20);
    }
}
