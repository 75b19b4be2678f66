/*
 * Shows the device's network details (LAN IP, MAC address, connection type, a Wi‑Fi signal label,
 * and the public WAN IP with its ISP) next to a banner ad that falls back to a second ad network
 * when it fails to load. onCreateView only binds views and click handlers. onStart loads the ad,
 * fills in the local values, starts GetIPTask unless Utils already holds a WAN IP, and registers
 * two receivers that onStop unregisters. The static fields Utils.WAN_IP, Utils.ISP and
 * Utils.COUNTRY_CODE are shared state: GetIPTask writes them on a background thread and the
 * fragment reads them. NetworkChangedReceiver repeats the lookup when connectivity returns while
 * WAN_IP is still empty.
 */
package internet.speedtest.networkspeedtest;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;

import internet.speedtest.networkspeedtest.NetDiscovery.ActivityDiscovery;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class FragmentInfo extends Fragment {
    TextView tvLanIP;
    TextView tvWanIP;
    TextView tvMacAddress;
    TextView tvNetwork;
    LinearLayout layoutWifiStrength;
    TextView tvWifiStrength;
    Button btnScanDevice;
    TextView tvISP;
    /**
     * Holds the task created in onStart. NetworkChangedReceiver reads its status before it starts
     * a lookup, but the tasks that receiver starts are not stored here.
     */
    GetIPTask getIPTask;
    com.google.android.gms.ads.AdView mAdView;
    AdRequest adRequest;
    private AdView adViewFb;
    private RelativeLayout relativeLayout;
    /**
     * Endpoint of a public geo-IP service. GetIPTask reads the keys isp, countryCode and query
     * (the caller's public IP) from its JSON reply.
     */
    private static String GEO_IP = "http://ip-api.com/json";
    TextView policy;
    private static final int PERMISSION_REQUEST_FINE_LOCATION = 1;
    private static final int PERMISSION_REQUEST_COARSE_LOCATION = 1;
    /**
     * Both receivers are kept in fields so that onStop can unregister the exact instances that
     * onStart registered.
     */
    BroadcastReceiver wifiReceiver;
    NetworkChangedReceiver networkChangedReceiver;
    /**
     * Only inflates and binds here. Ad loading and data filling happen in onStart, so they repeat
     * each time the fragment becomes visible again.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {



        View view = inflater.inflate(R.layout.fragment_info, container, false);
        mAdView = view.findViewById(R.id.adView);
        relativeLayout = view.findViewById(R.id.ad_holder);

        tvLanIP = view.findViewById(R.id.tv_lan);
        tvWanIP = view.findViewById(R.id.tv_wan);
        tvMacAddress = view.findViewById(R.id.tv_mac);
        tvNetwork = view.findViewById(R.id.tv_network);

        layoutWifiStrength = view.findViewById(R.id.layout_wifi);
        tvWifiStrength = view.findViewById(R.id.tv_wifi_strength);

        btnScanDevice = view.findViewById(R.id.btn_scan_device);
        tvISP = view.findViewById(R.id.tv_isp);
        policy = view.findViewById(R.id.policy);

        btnScanDevice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The scan button opens the device discovery screen.
                startActivity(new Intent(getActivity(), ActivityDiscovery.class));
            }
        });

        policy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The privacy URL comes from a string resource and opens in whatever app handles
                // ACTION_VIEW for it.
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.privacy_url)));
                startActivity(browserIntent);
            }
        });

        return view;
    }

    @Override
    public void onDestroy() {
        if (adViewFb != null)
            adViewFb.destroy();
        super.onDestroy();
    }

    /**
     * Each start builds fresh receivers and a fresh task and re-reads every value, so the screen
     * reflects the network as it is on return.
     */
    @Override
    public void onStart() {
        super.onStart();

        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        mAdView.setAdListener(new AdListener(){
            @Override
            public void onAdLoaded() {
                // The banner is made visible only once an ad has actually loaded.
                mAdView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdFailedToLoad(int i) {
                // load facebook adview
                super.onAdFailedToLoad(i);
                // The fallback banner is created only after the ad fails to load, and replaces the
                // one made by an earlier failure. onDestroy destroys it only if it was created.
                if (adViewFb != null) {
                    relativeLayout.removeView(adViewFb);
                    adViewFb.destroy();
                }
                adViewFb = new AdView(getActivity(), getString(R.string.placement_id), AdSize.BANNER_HEIGHT_90);
                relativeLayout.addView(adViewFb);
                adViewFb.setGravity(RelativeLayout.CENTER_IN_PARENT);
                adViewFb.loadAd();
            }
        });
        // LAN IP and MAC address are read synchronously on the main thread at every start.
        tvLanIP.setText(Utils.getPrivateIP());
        tvMacAddress.setText(Utils.getMACAddress(null));

        // Mobile data is checked before Wi‑Fi. When neither is connected, the network text and the
        // Wi‑Fi layout keep whatever state they had.
        if (Connect.isConnectedMobile(getActivity())) {
            tvNetwork.setText(Connect.getConnectTypeMobileData(getActivity()));
            layoutWifiStrength.setVisibility(View.GONE);
        } else if (Connect.isConnectedWifi(getActivity())) {
            tvNetwork.setText("Wifi");
            layoutWifiStrength.setVisibility(View.VISIBLE);
        }


        // get wan IP
        getIPTask = new GetIPTask();
        // The lookup runs only while Utils holds no WAN IP; else the stored one is shown. The task
        // object is created either way, so NetworkChangedReceiver can check its status.
        if (Utils.WAN_IP == "")
            getIPTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        else {
            tvWanIP.setText(Utils.WAN_IP);
            tvISP.setText(Utils.ISP);
        }
        // receive wifi strength
        wifiReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).getWifiState() == WifiManager.WIFI_STATE_ENABLED) {
                    layoutWifiStrength.setVisibility(View.VISIBLE);
                    // RSSI is split into 100 levels, 0 to 99, and the thresholds below map them to
                    // labels. For example, level 60 gives the slow label; below 25 the text is set
                    // to empty.
                    int numberOfLevels = 100;
                    // getWifiInfo asks WifiManager for the current connection, and its RSSI feeds
                    // the level calculation.
                    WifiInfo wifiInfo = getWifiInfo(context);
                    int level = WifiManager.calculateSignalLevel(wifiInfo.getRssi(), numberOfLevels);
                    String msg = "";
                    Log.d("level", level +"");
                    // calculateSignalLevel returns at most numberOfLevels - 1, so only the top
                    // level, 99, counts as excellent.
                    if (level >= numberOfLevels - 1) {
                        msg = getString(R.string.signal_excellent);
                    } else if (level >= 75) {
                        msg = getString(R.string.signal_good);
                    } else if (level >= 50) {
                        msg = getString(R.string.signal_slow);
                    } else if (level >= 25) {
                        msg = getString(R.string.signal_poor);
                    }
                    tvWifiStrength.setText(msg);
                } else {
                    layoutWifiStrength.setVisibility(View.GONE);
                }

            }
        };

        // RSSI_CHANGED_ACTION fires as signal strength changes, so the label keeps updating while
        // the fragment is started.
        getActivity().registerReceiver(wifiReceiver, new IntentFilter(WifiManager.RSSI_CHANGED_ACTION));


        networkChangedReceiver = new NetworkChangedReceiver();
        // Listening for connectivity changes lets the WAN lookup run again when the fragment
        // started while offline.
        getActivity().registerReceiver(networkChangedReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /**
     * Every onStop must follow an onStart, because unregisterReceiver throws
     * IllegalArgumentException for a receiver that is not registered.
     */
    @Override
    public void onStop() {
        super.onStop();
        getActivity().unregisterReceiver(wifiReceiver);
        getActivity().unregisterReceiver(networkChangedReceiver);
    }

    public WifiInfo getWifiInfo(Context context) {
        WifiManager wifiManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
        return wifiManager.getConnectionInfo();
    }

    /**
     * Runs on each connectivity change. If the device is online, WAN_IP is still empty and the
     * onStart task is not running, it starts a new lookup and requests a new banner.
     */
    class NetworkChangedReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (NetworkUtil.isOnline(getActivity()) && (Utils.WAN_IP.equals(""))) {
                if (getIPTask.getStatus() != AsyncTask.Status.RUNNING) {
                    new GetIPTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                    // A new ad request is issued alongside the lookup, so a banner that failed
                    // while offline gets another try.
                    adRequest = new AdRequest.Builder()
                            .build();
                    // Start loading the ad in the background.
                    mAdView.loadAd(adRequest);
                    mAdView.setVisibility(View.VISIBLE);

                }
            }
        }
    }


    /**
     * doInBackground fetches and parses the geo-IP reply off the main thread and stores it in
     * Utils. onPostExecute then writes the result to the views on the UI thread.
     */
    class GetIPTask extends AsyncTask<Void, Void , String > {
        public String ip = "";

        @Override
        protected String doInBackground(Void... params) {
            String line;
            BufferedReader reader = null;
            InputStreamReader inputStreamReader = null;
            HttpURLConnection conn = null;
            try {
                URL url = new URL(GEO_IP);
                conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("GET");
                conn.connect();
                inputStreamReader = new InputStreamReader(conn.getInputStream());
                reader = new BufferedReader(inputStreamReader);
                StringBuffer stringBuffer = new StringBuffer();
                while ((line = reader.readLine()) != null) {
                    // Lines are joined with '\r', which the JSON parser treats as whitespace, so
                    // line breaks in the reply do not affect parsing.
                    stringBuffer.append(line).append('\r');
                }
                reader.close();
                inputStreamReader.close();
                JSONObject jsonObject = new JSONObject(stringBuffer.toString());

                // WAN_IP is set last, so a reply without the other keys leaves it "" and the
                // lookup is retried.
                Utils.ISP = jsonObject.getString("isp");
                Utils.COUNTRY_CODE = jsonObject.getString("countryCode");
                Utils.WAN_IP = jsonObject.getString("query");

                return Utils.WAN_IP;

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // The connection is disconnected and the readers closed on both the success and
                // the failure path.
                try {
                    if (conn != null) {
                        conn.disconnect();
                    }
                    if (reader != null) {
                        reader.close();
                    }

                    if (inputStreamReader != null) {
                        inputStreamReader.close();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Reached only after an exception, so onPostExecute receives null.
            return null;
        }


        @Override
        protected void onPostExecute(String ip) {
            super.onPostExecute(ip);
            tvWanIP.setText(ip);
            tvISP.setText(Utils.ISP);
            tvLanIP.setText(Utils.getPrivateIP());
        }
    }


}
