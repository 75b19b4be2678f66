/*
 * Runs a network speed test from one screen. The start button checks connectivity, then
 * DetectServerTask waits for the host list, picks the nearest server that has not been rejected
 * and hands off to runTest. runTest's worker thread starts the download test and polls it every
 * 100 ms to drive the gauge, then starts the upload test; when that finishes with a nonzero rate
 * it shows both rates, saves them and re-enables the button. The error handler and the
 * connectivity receiver share the host handler, the chosen server key and the reject list with
 * these steps, and restart server detection or the host lookup. A banner ad is loaded alongside,
 * with a second banner used when the first fails.
 */
package internet.speedtest.networkspeedtest;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.ntt.customgaugeview.library.GaugeView;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

import internet.speedtest.networkspeedtest.libspeedtest.ErrorHandler;
import internet.speedtest.networkspeedtest.libspeedtest.GetSpeedTestHostsHandler;
import internet.speedtest.networkspeedtest.libspeedtest.HttpDownloadTest;
import internet.speedtest.networkspeedtest.libspeedtest.HttpUploadTest;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Random;

public class FragmentHome extends Fragment {

    private final static String TAG = "ConnectionClass-Sample";
    private TextView tvDownload;
    private TextView tvUpload;
    private TextView tvTestServer;
    private Button btnViewHistory;

    // Download options
    private HttpDownloadTest downloadTest;
    private String downloadHostName = "speedtest-sgp1.digitalocean.com";
    private String downloadFileURL = "/10mb.test";
    private int mTries = 0;
    /**
     * Most recent server search; errorServer cancels it if it is still running before it starts a
     * new one.
     */
    private DetectServerTask detectServerTask;
    private DecimalFormat dec;

    GaugeView gaugeView = null;
    /**
     * Final rates in Mbps, written on the UI thread, saved to history and then zeroed by
     * resetResult.
     */
    float downloadResult = 0;
    float downloadProgress = 0;
    float uploadResult = 0;
    float uploadProgress = 0;
    int testMode = 1;

    // Upload options
    private HttpUploadTest uploadTest;
    /**
     * URL of the chosen server, taken from mapKey in doInBackground; runTest uploads to it and
     * derives the download base from it.
     */
    private String uploadAddr;
    /**
     * Background host-list fetch. The start button and the connectivity receiver replace it when
     * it is null or in error, and DetectServerTask sets it to null after a timeout.
     */
    GetSpeedTestHostsHandler getSpeedTestHostsHandler = null;
    /**
     * Servers whose field 5 (the name shown after "Hosted by") is in this set are skipped during
     * the search.
     */
    HashSet<String> tempBlackList;
    LinearLayout layoutResult;

    // Broadcast when connection changed
    NetworkChangedReceiver networkChangedReceiver;

    com.google.android.gms.ads.AdView mAdView;
    private com.facebook.ads.AdView adViewFb;

    /**
     * Map keys of servers reported by errorServer. They are excluded from every later search while
     * the fragment lives, and a key is stored once only.
     */
    private List<Integer> listServerReject = new ArrayList<>();

    // Progress bar loading
    private SmoothProgressBar mProgressBar;
    private View mRunningBar;

    // Error handler, try switching to another test server
    private ErrorHandler errorHandler;

    /**
     * Key of the chosen server. It is reset to 0 before each search and stays 0 when no server
     * qualifies, so mapKey.get(0) then becomes uploadAddr.
     */
    private int findServerIndex = 0;

    Button btnStart;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_home, container, false);

        mAdView = view.findViewById(R.id.adView);

        // The primary banner is requested as soon as the view is inflated and is made visible only
        // in onAdLoaded.
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
                mAdView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                // Code to be executed when an ad request fails.
                super.onAdFailedToLoad(errorCode);

                // The second banner is only created after the primary ad fails, and replaces the
                // one made by an earlier failure. onDestroy releases it if it exists.
                RelativeLayout adContainer = view.findViewById(R.id.ad_holder);
                if (adViewFb != null) {
                    adContainer.removeView(adViewFb);
                    adViewFb.destroy();
                }
                adViewFb = new com.facebook.ads.AdView(
                        getActivity(),
                        getString(R.string.placement_id),
                        AdSize.BANNER_HEIGHT_90);
                adContainer.addView(adViewFb);

                // Request an ad
                adViewFb.setGravity(RelativeLayout.CENTER_IN_PARENT);
                adViewFb.loadAd();
            }
        });
        // Created before the host fetch starts and before any search reads it.
        tempBlackList = new HashSet<>();

        // Handle event and view
        getSpeedTestHostsHandler = new GetSpeedTestHostsHandler();
        // The fetch starts now so the list may be ready before the first tap; DetectServerTask
        // polls isFinished on it.
        getSpeedTestHostsHandler.start();
        gaugeView = view.findViewById(R.id.gauge_view);
        btnStart = view.findViewById(R.id.btn_begin_test);
        tvDownload = view.findViewById(R.id.download);
        tvUpload = view.findViewById(R.id.upload);
        tvTestServer = view.findViewById(R.id.servertest);
        layoutResult = view.findViewById(R.id.layout_result);
        btnViewHistory = view.findViewById(R.id.btn_view_result);
        mProgressBar = view.findViewById(R.id.progressBar);

        // Handle logic
        dec = new DecimalFormat("#.##");
        gaugeView.setShowRangeValues(true);
        gaugeView.setTargetValue(0);
        Random random = new Random();

        final CountDownTimer gaugeTimer = new CountDownTimer(10000, 2) {

            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                gaugeView.setTargetValue(0);
            }
        };

        // Passed to HttpUploadTest. On a server error it rejects the current server, stops the
        // search and both tests, and then runs a new search that skips every rejected server.
        errorHandler = new ErrorHandler() {
            @Override
            public void errorServer() {
                Log.d("loirui", "restart speed test");
                if (!listServerReject.contains(findServerIndex)) {
                    listServerReject.add(findServerIndex);
                }

                // A cancelled AsyncTask does not run onPostExecute, so the old search cannot also
                // launch runTest.
                if (detectServerTask.getStatus().equals(AsyncTask.Status.RUNNING)) {
                    detectServerTask.cancel(true);

                }
                // Interrupting either test ends runTest's polling loop, which runs only while
                // neither test is interrupted.
                if (downloadTest != null) {
                    downloadTest.interrupt();
                }
                if (uploadTest != null) {
                    uploadTest.interrupt();
                }

                detectServerTask = new DetectServerTask();
                detectServerTask.execute();
            }
        };

        btnStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When offline, only the toast is shown and no state changes.
                if (!NetworkUtil.isOnline(getActivity())) {
                    Toast.makeText(getActivity(), R.string.error_internet, Toast.LENGTH_LONG)
                            .show();
                } else {
                    // && binds tighter than ||, so this reads as null, or non-null and in error; a
                    // handler that is still running or has finished is kept.
                    if (getSpeedTestHostsHandler == null || getSpeedTestHostsHandler != null
                            && getSpeedTestHostsHandler.isError()) {
                        getSpeedTestHostsHandler = new GetSpeedTestHostsHandler();
                        getSpeedTestHostsHandler.start();
                    }

                    try {
                        Toast.makeText(getActivity(), R.string.notify_finding_server,
                                Toast.LENGTH_SHORT).show();

                        // A new task is made on each tap because an AsyncTask instance can execute
                        // only once.
                        detectServerTask = new DetectServerTask();
                        detectServerTask.execute();
                        // Results stay hidden with blank labels until onPostExecute shows the
                        // chosen server.
                        layoutResult.setVisibility(View.GONE);
                        tvUpload.setText("Upload: ");
                        tvDownload.setText("Download: ");
                        btnStart.setText(R.string.find_server);
                        mProgressBar.setVisibility(View.VISIBLE);
                        mProgressBar.progressiveStart();
                        // Disabling the button stops a second tap from starting a parallel search;
                        // it is enabled again only after a saved result or a failed test setup.
                        btnStart.setEnabled(false);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }
        });

        btnViewHistory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getActivity(), ActivityResult.class));
            }
        });

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered in onStart and unregistered in onStop, so each registration is matched by
        // exactly one unregister.
        networkChangedReceiver = new NetworkChangedReceiver();
        getActivity().registerReceiver(networkChangedReceiver,
                new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
    }

    @Override
    public void onStop() {
        super.onStop();
        getActivity().unregisterReceiver(networkChangedReceiver);
    }

    @Override
    public void onDestroy() {
        // Only the second banner is released here, and only if an ad failure created it.
        if (adViewFb != null) {
            adViewFb.destroy();
        }

        super.onDestroy();
    }

    /**
     * Waits off the UI thread for the host list, then chooses the server and returns its label, or
     * null after a timeout.
     */
    public class DetectServerTask extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... params) {
            int timeout = 600; // Wait for the host list up to 1 min
            while (!getSpeedTestHostsHandler.isFinished()) {
                timeout--;
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                }
                // After 600 passes of 100 ms the handler is dropped, so the next tap or
                // connectivity change builds a new one.
                if (timeout <= 0) {
                    getSpeedTestHostsHandler = null;   // Error, try a new handler
                    return null;
                }
            }
            // mapKey holds each server's URL; in mapValue, fields 0 and 1 are parsed as latitude
            // and longitude, and fields 5 and 3 go into the label.
            HashMap<Integer, String> mapKey = getSpeedTestHostsHandler.getMapKey();
            HashMap<Integer, List<String>> mapValue = getSpeedTestHostsHandler.getMapValue();
            double selfLat = getSpeedTestHostsHandler.getSelfLat();
            double selfLon = getSpeedTestHostsHandler.getSelfLon();
            // Any server nearer than this starting bound can become the candidate.
            double nearestDistance = 19349458;
            double dist = 0.0;
            findServerIndex = 0;
            for (int index : mapKey.keySet()) {
                if (tempBlackList.contains(mapValue.get(index).get(5))) {
                    continue;
                }

                Location source = new Location("Source");
                source.setLatitude(selfLat);
                source.setLongitude(selfLon);

                List<String> testServer = mapValue.get(index);
                Location dest = new Location("Dest");
                dest.setLatitude(Double.parseDouble(testServer.get(0)));
                dest.setLongitude(Double.parseDouble(testServer.get(1)));
                // Location.distanceTo gives metres along the earth's surface.
                double distance = source.distanceTo(dest);

                // Keeps the strictly nearest server that is not rejected, and on a tie the first
                // one in the key set's order. Example: servers at 3,000 m and 12,000 m with the
                // first rejected picks the 12,000 m one.
                if (nearestDistance > distance && !listServerReject.contains(index)) {
                    nearestDistance = distance;
                    dist = distance;
                    findServerIndex = index;
                }
            }
            // If no server qualified, info for key 0 may be null, and the label is then left
            // empty.
            uploadAddr = mapKey.get(findServerIndex);
            List<String> info = mapValue.get(findServerIndex);
            String result = "";
            if (info != null) {
                // Distance goes from metres to km, e.g. 12345.6 m gives "12.35 km".
                result = String.format("Hosted by %s (%s) [%s km]", info.get(5), info.get(3),
                        new DecimalFormat("#.##").format(dist / 1000));
            }
            return result;
        }

        /**
         * Runs on the UI thread: shows the server label, reveals the results area and starts the
         * test.
         */
        @Override
        protected void onPostExecute(String server) {
            super.onPostExecute(server);
            tvTestServer.setText(server);
            layoutResult.setVisibility(View.VISIBLE);
            btnStart.setText(R.string.testing_download);
            runTest();
        }
    }

    /**
     * Called from onPostExecute after uploadAddr is set. The worker thread reads the shared fields
     * and posts every view change back through runOnUiThread.
     */
    public void runTest() {
        // Taken while the fragment is attached: the thread goes on after the user leaves or
        // rotates the screen, when getActivity() returns null.
        final Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean uploadStarted = false;
                boolean downloadStarted = false;
                boolean downloadFinished = false;
                try {
                    // Create download test
                    downloadTest = new HttpDownloadTest(uploadAddr.replace(
                            uploadAddr.split("/")[uploadAddr.split("/").length - 1], ""));

                    // Create upload test
                    uploadTest = new HttpUploadTest(uploadAddr, errorHandler);
                } catch (Exception e) {
                    e.printStackTrace();
                    // Toasts must be shown from the UI thread
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(activity, R.string.error_test, Toast.LENGTH_SHORT)
                                    .show();
                            // No test runs, so the start button comes back for another try.
                            btnStart.setText(R.string.begin_test);
                            mProgressBar.progressiveStop();
                            mProgressBar.setVisibility(View.GONE);
                            btnStart.setEnabled(true);
                        }
                    });
                    return;
                }

                // Polls every 100 ms until either test is interrupted by errorServer or the upload
                // finishes.
                while (!downloadTest.isInterrupted() && !uploadTest.isInterrupted()) {
                    if (!downloadStarted) {
                        downloadStarted = true;
                        downloadTest.start();
                    }
                    // The upload starts on the pass after downloadFinished is set, because that
                    // flag is only set at the end of a pass.
                    if (downloadFinished && !uploadStarted) {
                        uploadTest.start();
                        uploadStarted = true;
                    }
                    // Once the download has finished, every pass posts the final download text
                    // again until the loop ends; a zero rate leaves the label as "Download: ".
                    if (downloadFinished) {
                        if (downloadTest.getFinalDownloadRate() == 0) {
                            System.out.println("Download error...");
                        } else {
                            // Update end download value for responsive
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Dividing by 8 turns Mbps into MB/s, e.g. 40 Mbps shows as
                                    // 5.0MB/s.
                                    downloadResult = (float) downloadTest.getFinalDownloadRate();
                                    tvDownload.setText("Download: " + dec.format(downloadResult)
                                            + "Mbps (" + round(downloadResult / 8, 2)
                                            + "MB/s)");

                                    btnStart.setText(R.string.testing_upload);
                                }
                            });
                        }
                    } else {
                        // Update realtime download value
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                gaugeView.setTargetValue(
                                        (float) downloadTest.getInstantDownloadRate());
                            }
                        });

                    }
                    // During the upload phase the gauge follows the instant upload rate until the
                    // final rate is ready.
                    if (downloadFinished) {
                        if (uploadTest.isFinished()) {
                            if (uploadTest.getFinalUploadRate() == 0) {
                                System.out.println("Upload error...");
                            } else {
                                // Update end upload value for responsive
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        uploadResult = (float) uploadTest.getFinalUploadRate();
                                        tvUpload.setText("Upload: " + dec.format(uploadResult) +
                                                "Mbps (" + round(uploadResult / 8, 2)
                                                + "MB/s)");

                                        btnStart.setText(R.string.begin_test);

                                        mProgressBar.progressiveStop();
                                        mProgressBar.setVisibility(View.GONE);
                                        btnStart.setEnabled(true);

                                        // The save runs before resetResult in the same runnable,
                                        // so the final rates are stored before they are zeroed.
                                        new SpeedResultHelper(activity)
                                                .saveSpeedTest(downloadResult, uploadResult);

                                        resetResult();
                                    }
                                });
                            }
                        } else {
                            // Update realtime upload value
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    gaugeView.setTargetValue(
                                            (float) uploadTest.getInstantUploadRate());
                                }
                            });
                        }
                    }
                    // The final upload runnable was already posted earlier in this pass, so
                    // breaking here loses no result.
                    if (uploadStarted && uploadTest.isFinished()) {
                        break;
                    }
                    // Checked last so that the next pass both shows the final download rate and
                    // starts the upload.
                    if (downloadTest.isFinished()) {
                        downloadFinished = true;
                    }
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                    }
                }
            }
        }).start();
    }

    /**
     * Clears the stored results once they are saved, so the next test starts from zero with
     * testMode 1.
     */
    public void resetResult() {
        downloadResult = 0;
        downloadProgress = 0;
        uploadProgress = 0;
        uploadResult = 0;
        testMode = 1;
    }

    /**
     * Rounds through the float's decimal string rather than its binary value. For example, 12.345f
     * gives "12.345", which HALF_UP turns into 12.35, while its exact binary value, just under
     * 12.345, would round to 12.34.
     */
    public static float round(float d, int decimalPlace) {
        BigDecimal bd = new BigDecimal(Float.toString(d));
        bd = bd.setScale(decimalPlace, BigDecimal.ROUND_HALF_UP);
        return bd.floatValue();
    }

    /**
     * On each connectivity broadcast while online, reloads and shows the primary banner and
     * restarts the host fetch if it is missing or in error, so a later search has a host list.
     */
    class NetworkChangedReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d("receiver call", "call receiver fragment home");
            if (NetworkUtil.isOnline(getActivity())) {
                AdRequest adRequest = new AdRequest.Builder().build();
                mAdView.loadAd(adRequest);

                mAdView.setVisibility(View.VISIBLE);
                if (getSpeedTestHostsHandler == null || getSpeedTestHostsHandler != null
                        && getSpeedTestHostsHandler.isError()) {
                    getSpeedTestHostsHandler = new GetSpeedTestHostsHandler();
                    getSpeedTestHostsHandler.start();
                }
            }
        }
    }
}
