/*
 * Robolectric tests of the host scan and the vendor lookup. They start ActivityDiscovery and poll
 * its list for the rows the background scan adds, and they call Save directly for vendor names.
 */
package internet.speedtest.networkspeedtest;

import static internet.speedtest.networkspeedtest.FragmentHomeTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.view.ViewGroup;
import android.widget.ListView;

import internet.speedtest.networkspeedtest.NetDiscovery.ActivityDiscovery;
import internet.speedtest.networkspeedtest.NetDiscovery.HostBean;
import internet.speedtest.networkspeedtest.NetDiscovery.Save;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ActivityDiscoveryTest {

    @Before
    public void setUp() throws Exception {
        StandIns.setUp();
    }

    private static ListView start() {
        ActivityDiscovery activity = Robolectric.buildActivity(ActivityDiscovery.class).setup().get();
        // The activity's content view is the bare ListView it created, so that list is the first
        // child of the content frame.
        return (ListView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    @Test
    public void scanListsTheHostsOfTheSubnet() throws Exception {
        ListView list = start();
        // The scan runs on the thread pool, so the rows are polled for up to 20 seconds while the
        // main looper is idled.
        waitFor(() -> list.getAdapter().getCount() == 6, 20);
        for (int i = 0; i < 6; i++) {
            // Rows arrive in ascending address order, each with NULL_MAC and no vendor line.
            assertEquals("127.0.0." + (i + 1) + "\n00:00:00:00:00:00", list.getAdapter().getItem(i));
        }
    }

    @Test
    public void withoutAWifiAddressNothingIsProbed() {
        Context context = RuntimeEnvironment.getApplication();
        // A DhcpInfo with ipAddress 0 makes onCreate add the no_wifi row and start no scan.
        shadowOf((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).setDhcpInfo(new DhcpInfo());
        ListView list = start();
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(context.getString(R.string.no_wifi), list.getAdapter().getItem(0));
    }

    private static String vendor(String mac) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        HostBean host = new HostBean();
        host.hardwareAddress = mac;
        return new Save().getCustomName(host, context);
    }

    @Test
    public void vendorIsNamedByThePrefixInAnyCase() throws Exception {
        // The same prefix in upper and lower case gives the same vendor, and an unknown prefix
        // gives null.
        assertEquals("Raspberry Pi Foundation", vendor("B8:27:EB:12:34:56"));
        assertEquals("Raspberry Pi Foundation", vendor("b8:27:eb:12:34:56"));
        assertNull(vendor("12:34:56:78:9A:BC"));
    }
}
