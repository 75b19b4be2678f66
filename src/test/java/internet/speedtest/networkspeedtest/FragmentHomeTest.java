/*
 * Robolectric tests of the speed test screen. Each test launches MainActivity, finds FragmentHome
 * on page 0 and drives its start button. It then checks the labels, the toasts, the host handler
 * and the results saved through SpeedResultHelper.
 */
package internet.speedtest.networkspeedtest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import internet.speedtest.networkspeedtest.libspeedtest.GetSpeedTestHostsHandler;

import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FragmentHomeTest {
    private MainActivity activity;
    private FragmentHome home;
    private Button start;

    @Before
    public void setUp() throws Exception {
        StandIns.setUp();
    }

    private void launch() {
        activity = MainActivityTest.start();
        // FragmentPagerAdapter tags its fragments "android:switcher:" plus the pager id and the
        // position, so this finds page 0's fragment.
        home = (FragmentHome) activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":0");
        start = activity.findViewById(R.id.btn_begin_test);
    }

    static void waitFor(Callable<Boolean> condition, long seconds) throws Exception {
        long end = System.currentTimeMillis() + seconds * 1000;
        // Polls the condition and idles the main looper between tries so posted UI updates run. It
        // fails once the deadline passes, and each pass sleeps 50 ms to let the background threads
        // progress.
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void runTest() throws Exception {
        start.performClick();
        // The button is disabled for the whole run and enabled again with the begin_test label
        // when the run ends, so its state marks completion.
        assertTrue(!start.isEnabled());
        waitFor(() -> start.isEnabled(), 90);
        assertEquals(activity.getString(R.string.begin_test), start.getText().toString());
        // E.g. "Download: 12.5Mbps (1.56MB/s)" matches: digits and dots for both rates, with no
        // space before the units.
        assertTrue(text(R.id.download).matches("Download: [0-9.]+Mbps \\([0-9.]+MB/s\\)"));
        assertTrue(text(R.id.upload).matches("Upload: [0-9.]+Mbps \\([0-9.]+MB/s\\)"));
    }

    @Test
    public void startRunsOnTheNearestServerAndSavesTheResult() throws Exception {
        launch();
        runTest();
        // The chosen host's name and country open the label, and exactly one result with positive
        // rates is saved.
        assertTrue(text(R.id.servertest).startsWith("Hosted by Lion City Net (Singapore) ["));
        List<SpeedResult> results = new SpeedResultHelper(activity).loadListResult();
        assertEquals(1, results.size());
        assertTrue(results.get(0).getDownload() > 0 && results.get(0).getUpload() > 0);
    }

    @Test
    public void runGoesOnAndSavesAfterTheScreenIsLeft() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.btn_begin_test).performClick();
        // Leaves the screen once the download phase shows, then waits up to 90 seconds for the
        // saved result, so the run must not depend on the activity staying alive.
        waitFor(() -> text(R.id.btn_begin_test).equals(activity.getString(R.string.testing_download)), 30);
        controller.pause().stop().destroy();
        waitFor(() -> new SpeedResultHelper(activity).loadListResult().size() == 1, 90);
    }

    @Test
    public void failingUploadRejectsTheServerAndSkipsBlackListed() throws Exception {
        launch();
        // The nearest is black-listed; the next one is down, so its upload fails.
        home.tempBlackList.add("Lion City Net");
        // With the first server skipped and the second failing its upload, the run must still end
        // with a later server and a saved result.
        runTest();
        assertTrue(text(R.id.servertest).startsWith("Hosted by Harbour Broadband (Hong Kong) ["));
        assertTrue(new SpeedResultHelper(activity).loadListResult().size() > 0);
    }

    @Test
    public void offlineStartToasts() {
        launch();
        Context context = activity.getApplicationContext();
        // With no active network, getConnectedInfo returns null, so the start is refused with a
        // toast and the button stays enabled.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        start.performClick();
        assertEquals(activity.getString(R.string.error_internet), ShadowToast.getTextOfLatestToast());
        assertTrue(start.isEnabled());
    }

    @Test
    public void unreachableServiceGivesTheErrorToastAndReconnectRebuilds() throws Exception {
        String port = System.getProperty("http.proxyPort");
        // Pointing the proxy at port 1 makes the service requests fail, so the host lookup ends
        // with isError set.
        System.setProperty("http.proxyPort", "1");
        launch();
        start.performClick();
        waitFor(() -> activity.getString(R.string.error_test).equals(ShadowToast.getTextOfLatestToast()), 30);
        assertTrue(start.isEnabled());

        GetSpeedTestHostsHandler failed = home.getSpeedTestHostsHandler;
        assertTrue(failed.isError());
        System.setProperty("http.proxyPort", port);
        // With the port restored, a connectivity broadcast must make the fragment start a new host
        // handler, which then finishes without error.
        activity.sendBroadcast(new android.content.Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertNotSame(failed, home.getSpeedTestHostsHandler);
        waitFor(() -> home.getSpeedTestHostsHandler.isFinished(), 30);
        assertTrue(!home.getSpeedTestHostsHandler.isError());
        // The ad is loaded again: the AdMob banner fails once more and a new fallback replaces the first.
        assertEquals(View.VISIBLE, home.mAdView.getVisibility());
        assertEquals(1, ((ViewGroup) activity.findViewById(R.id.ad_holder)).getChildCount());
    }
}
