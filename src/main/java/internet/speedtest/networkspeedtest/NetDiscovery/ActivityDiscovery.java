/*
 * Scans the Wi-Fi subnet for hosts: onCreate turns the DHCP address and netmask into an address
 * range, and DiscoveryTask probes each address in that range in turn on the thread pool. Each host
 * that answers gets its MAC from the kernel ARP table and a vendor name from Save, and is then
 * published to the main thread as a list row.
 */
package internet.speedtest.networkspeedtest.NetDiscovery;

import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import internet.speedtest.networkspeedtest.R;

import java.io.BufferedReader;
import java.io.FileReader;
import java.net.InetAddress;
import java.nio.ByteBuffer;

/**
 * Lists the hosts that answer on the Wi-Fi network's subnet, each with its address, MAC address
 * and vendor.
 */
public class ActivityDiscovery extends AppCompatActivity {
    private static final String NULL_MAC = "00:00:00:00:00:00";
    /**
     * Milliseconds each isReachable probe may wait. The probes run one after another, so a silent
     * /24 subnet takes up to 254 × 200 ms, about 51 seconds.
     */
    private static final int TIMEOUT = 200;
    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.scan_devices);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        ListView listView = new ListView(this);
        listView.setAdapter(adapter);
        setContentView(listView);

        DhcpInfo dhcpInfo = ((WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE)).getDhcpInfo();
        // An ipAddress of 0 means there is no Wi-Fi address, so only the message row is shown and
        // no task starts.
        if (dhcpInfo == null || dhcpInfo.ipAddress == 0) {
            adapter.add(getString(R.string.no_wifi));
            return;
        }
        // DhcpInfo holds addresses with their first byte lowest.
        new DiscoveryTask(Integer.reverseBytes(dhcpInfo.ipAddress), Integer.reverseBytes(dhcpInfo.netmask))
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * The MAC address that the ARP table holds for ip, or NULL_MAC.
     */
    private static String getHardwareAddress(String ip) {
        try (BufferedReader reader = new BufferedReader(new FileReader("/proc/net/arp"))) {
            String line;
            while ((line = reader.readLine()) != null) {
                String[] fields = line.split("\\s+");
                // In /proc/net/arp the columns are IP address, HW type, flags and HW address, so
                // fields[3] is the MAC. The header row never matches an address.
                if (fields.length > 3 && fields[0].equals(ip)) {
                    return fields[3];
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return NULL_MAC;
    }

    class DiscoveryTask extends AsyncTask<Void, HostBean, Void> {
        private int network;
        private int broadcast;

        DiscoveryTask(int ip, int netmask) {
            network = ip & netmask;
            broadcast = network | ~netmask;
        }

        @Override
        protected Void doInBackground(Void... params) {
            Save save = new Save();
            // The network and broadcast addresses themselves are skipped, so the example above
            // probes .1 to .254. Cancelling the task stops the scan at the next address.
            for (int ip = network + 1; ip < broadcast && !isCancelled(); ip++) {
                try {
                    // ByteBuffer writes the int with its highest byte first, which matches the
                    // address order once onCreate has reversed the DHCP bytes.
                    InetAddress address = InetAddress.getByAddress(ByteBuffer.allocate(4).putInt(ip).array());
                    if (address.isReachable(TIMEOUT)) {
                        HostBean host = new HostBean();
                        host.ipAddress = address.getHostAddress();
                        host.hardwareAddress = getHardwareAddress(host.ipAddress);
                        host.hostname = save.getCustomName(host, ActivityDiscovery.this);
                        publishProgress(host);
                    }
                } catch (Exception e) {
                    // A failure on one address is only logged, so the scan moves on to the next
                    // address.
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(HostBean... hosts) {
            HostBean host = hosts[0];
            // Each row shows the address and the MAC, plus the vendor on a third line when Save
            // found one.
            adapter.add(host.ipAddress + "\n" + host.hardwareAddress
                    + (host.hostname == null ? "" : "\n" + host.hostname));
        }
    }
}
