/*
 * Checkbox handler that stores the continuous-ping choice and calls ping(), which starts a loop
 * only if none is running. Unchecking while idle still runs one single ping.
 */
package com.telvovia.android.sidebar.ui.net_monitor;

import android.widget.CompoundButton;

class ContinuousPingCheckListener implements CompoundButton.OnCheckedChangeListener {

    ContinuousPingCheckListener(PingFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean checked) {
        fragment.continuousPinging = checked;
        fragment.ping();
    }

    final PingFragment fragment;
}
