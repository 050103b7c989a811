/*
 * A long press on the phone screen's title hands the activity to MonitorActivity.monitorAccess.
 */
package com.telvovia.android.sidebar.ui.onboard;

import android.view.View;

import com.telvovia.android.sidebar.ui.net_monitor.MonitorActivity;

class EnterPhoneLongClickListener implements View.OnLongClickListener {

    final EnterPhoneActivity activity;

    EnterPhoneLongClickListener(EnterPhoneActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onLongClick(View view) {
        MonitorActivity.monitorAccess(activity);
        // Returning true consumes the long press.
        return true;
    }
}
