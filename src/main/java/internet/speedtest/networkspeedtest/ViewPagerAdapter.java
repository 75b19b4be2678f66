/*
 * Supplies MainActivity's pager with two fragments and their tab titles, which come from string
 * resources.
 */
package internet.speedtest.networkspeedtest;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

/**
 * The two pages of MainActivity: the speed test, then the network info.
 */
public class ViewPagerAdapter extends FragmentPagerAdapter {
    private Context context;

    public ViewPagerAdapter(FragmentManager fm, Context context) {
        super(fm);
        this.context = context;
    }

    @Override
    public Fragment getItem(int position) {
        // Position 0 is FragmentHome and every other position is FragmentInfo.
        // FragmentPagerAdapter calls this only when no fragment is already attached for that
        // position.
        if (position == 0) {
            return new FragmentHome();
        }
        return new FragmentInfo();
    }

    @Override
    public int getCount() {
        // Must match the positions that getItem and getPageTitle distinguish.
        return 2;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return context.getString(position == 0 ? R.string.tab_speed_test : R.string.tab_network_info);
    }
}
