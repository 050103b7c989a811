/*
 * Handles the OK button of the monitor password dialog. If the typed text exactly equals
 * MonitorActivity.MONITOR_PASSWORD, it opens MonitorActivity from the calling activity with a
 * zoom-in entry animation. Any other text does nothing.
 */
package com.telvovia.android.sidebar.ui.net_monitor;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import com.telvovia.android.sidebar.R;

class PasswordConfirmListener implements DialogInterface.OnClickListener {

    PasswordConfirmListener(EditText input, Activity activity) {
        this.input = input;
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        String value = input.getText().toString();
        if (value.equals(MonitorActivity.MONITOR_PASSWORD)) {
            activity.startActivity(new Intent(activity, MonitorActivity.class));
            activity.overridePendingTransition(R.anim.zoom_from_middle, R.anim.stay_steady);
        }
    }

    private final EditText input;
    private final Activity activity;
}
