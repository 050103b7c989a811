/*
 * Copies the pager's selected page onto the TabHost; only onPageSelected does any work. The index
 * check stops a feedback loop: setting the tab fires MonitorTabChangeListener, which then finds
 * the pager already on that page.
 */
package com.telvovia.android.sidebar.ui.net_monitor;

import android.support.v4.view.ViewPager;
import android.widget.TabHost;

class MonitorPageChangeListener implements ViewPager.OnPageChangeListener {

    MonitorPageChangeListener(MonitorActivity activity, TabHost tabHost) {
        this.activity = activity;
        this.tabHost = tabHost;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        if (tabHost.getCurrentTab() != position) {
            tabHost.setCurrentTab(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    final MonitorActivity activity;
    private final TabHost tabHost;
}
