/*
 * Maps a tab change onto the pager: tab id m1 gives page 0 and any other id gives page 1. It
 * scrolls the pager with animation only if the pager is not already on that page, which ends the
 * tab-to-pager feedback loop.
 */
package com.telvovia.android.sidebar.ui.net_monitor;

import android.widget.TabHost;

class MonitorTabChangeListener implements TabHost.OnTabChangeListener {

    MonitorTabChangeListener(MonitorActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onTabChanged(String tabId) {
        int position;
        if (tabId.equals("m1")) {
            position = 0;
        } else {
            position = 1;
        }
        if (activity.viewPager.getCurrentItem() != position) {
            activity.viewPager.setCurrentItem(position, true);
        }
    }

    final MonitorActivity activity;
}
