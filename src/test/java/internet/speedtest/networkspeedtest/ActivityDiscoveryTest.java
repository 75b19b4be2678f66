package internet.speedtest.networkspeedtest;

import static internet.speedtest.networkspeedtest.FragmentHomeTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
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

    @Test
    public void scanListsTheHostsOfTheSubnet() throws Exception {
        ActivityDiscovery activity = Robolectric.buildActivity(ActivityDiscovery.class).setup().get();
        ListView list = (ListView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        waitFor(() -> list.getAdapter().getCount() == 6, 20);
        for (int i = 0; i < 6; i++) {
            assertEquals("127.0.0." + (i + 1) + "\n00:00:00:00:00:00", list.getAdapter().getItem(i));
        }
    }

    private static String vendor(String mac) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        HostBean host = new HostBean();
        host.hardwareAddress = mac;
        return new Save().getCustomName(host, context);
    }

    @Test
    public void vendorIsNamedByThePrefixInAnyCase() throws Exception {
        assertEquals("Raspberry Pi Foundation", vendor("B8:27:EB:12:34:56"));
        assertEquals("Raspberry Pi Foundation", vendor("b8:27:eb:12:34:56"));
        assertNull(vendor("12:34:56:78:9A:BC"));
    }
}
