/*
 * Robolectric tests of MainActivity's frame: the tab row and pager that mirror each other, the
 * fallback banner, the privacy dialog, the offline warning and the back-press dialog.
 * FragmentInfoTest also uses start(), and each call builds a new activity. So state that lasts
 * between calls in one test, such as the privacy agreement, must be kept outside the activity.
 * ShadowDialog records every dialog shown, which is how the tests reach dialogs that the activity
 * creates internally.
 */
package internet.speedtest.networkspeedtest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.ViewPager;

import it.neokree.materialtabs.MaterialTabHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void setUp() throws Exception {
        StandIns.setUp();
    }

    static MainActivity start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void tabsAndPagerFollowEachOther() {
        MainActivity activity = start();
        MaterialTabHost tabs = activity.findViewById(R.id.tabs);
        ViewPager pager = activity.findViewById(R.id.pager);
        // The host has one child view per tab, in the order the tabs were added.
        assertEquals(2, tabs.getChildCount());
        assertEquals("Speed test", ((TextView) tabs.getChildAt(0)).getText().toString());
        assertEquals("Network info", ((TextView) tabs.getChildAt(1)).getText().toString());
        assertTrue(tabs.getChildAt(0).isSelected());

        // A click on the unselected tab reaches the pager through the tab's listener; the reverse
        // direction is checked with setCurrentItem below.
        tabs.getChildAt(1).performClick();
        assertEquals(1, pager.getCurrentItem());
        assertTrue(tabs.getChildAt(1).isSelected());

        pager.setCurrentItem(0);
        assertTrue(tabs.getChildAt(0).isSelected());
        assertFalse(tabs.getChildAt(1).isSelected());
        // The AdMob stand-in fails, so the Facebook banner takes its place.
        ViewGroup adHolder = activity.findViewById(R.id.ad_holder);
        // Only the first child of the holder is checked.
        assertTrue(adHolder.getChildAt(0) instanceof com.facebook.ads.AdView);
    }

    @Test
    public void privacyDialogShowsAtEveryStartUntilAgree() {
        // Dismissing without agreeing must leave the dialog to appear again at the next start.
        start();
        AlertDialog first = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(first.isShowing());
        first.dismiss();

        start();
        AlertDialog second = (AlertDialog) ShadowDialog.getLatestDialog();
        // Each start shows a new dialog object, since each start builds a new activity.
        assertTrue(second != first && second.isShowing());
        second.findViewById(R.id.btn_agree).performClick();
        assertFalse(second.isShowing());

        start();
        // No dialog is shown after agreeing, so the latest recorded dialog is still the one that
        // was agreed to.
        assertEquals(second, ShadowDialog.getLatestDialog());
    }

    @Test
    public void offlineStartWarns() {
        Context context = RuntimeEnvironment.getApplication();
        // A null active network is the state the app is expected to treat as offline.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        start();
        // This takes the first dialog shown, not the latest, since other dialogs may be shown
        // after the warning.
        AlertDialog warning = (AlertDialog) ShadowDialog.getShownDialogs().get(0);
        assertEquals(context.getString(R.string.error_internet),
                ((TextView) warning.findViewById(android.R.id.message)).getText().toString());
        assertTrue(warning.isShowing());
    }

    @Test
    public void backDialogRatesOrCancels() {
        MainActivity activity = start();
        // A back press opens a dialog instead of leaving at once; the positive button opens the
        // store page, and the neutral button only closes the dialog.
        activity.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // This runs the click's posted handling so that the started activity is recorded.
        shadowOf(Looper.getMainLooper()).idle();
        Intent rate = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals("market://details?id=internet.speedtest.networkspeedtest", rate.getDataString());

        activity.onBackPressed();
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        // The neutral button must not finish the activity.
        assertFalse(activity.isFinishing());
    }
}
