/*
 * Forwards a click straight to ConvertToTaskActivity.sendMessage and holds no state beyond the
 * activity.
 */
package com.telvovia.android.sidebar.ui.message;

import android.view.View;

class SendClickListener
        implements View.OnClickListener {
    final ConvertToTaskActivity activity;

    SendClickListener(ConvertToTaskActivity activity) {
        this.activity = activity;
    }

    public void onClick(View v) {
        this.activity.sendMessage();
    }
}
