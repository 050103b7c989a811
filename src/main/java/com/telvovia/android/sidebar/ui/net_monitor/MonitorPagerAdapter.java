/*
 * Supplies the two monitor pages from the activity's fields. Position 0 gives pingFragment and any
 * other position gives hostsFragment. getCount fixes the count at 2 to match the two tabs.
 */
package com.telvovia.android.sidebar.ui.net_monitor;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

class MonitorPagerAdapter extends FragmentPagerAdapter {

    public MonitorPagerAdapter(MonitorActivity activity, FragmentManager fm) {
        super(fm);
        this.activity = activity;
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment = null;
        if (position == 0) {
            fragment = activity.pingFragment;
        } else {
            fragment = activity.hostsFragment;
        }
        return fragment;
    }

    @Override
    public int getCount() {
        return 2;
    }

    final MonitorActivity activity;
}
