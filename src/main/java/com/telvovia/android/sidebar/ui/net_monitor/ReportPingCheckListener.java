/*
 * Checkbox handler that stores the reporting choice and calls ping(). When the flag is on, the
 * loop builds the notifier on its next pass.
 */
package com.telvovia.android.sidebar.ui.net_monitor;

import android.widget.CompoundButton;

class ReportPingCheckListener implements CompoundButton.OnCheckedChangeListener {

    ReportPingCheckListener(PingFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean checked) {
        fragment.reportPinging = checked;
        fragment.ping();
    }

    final PingFragment fragment;
}
