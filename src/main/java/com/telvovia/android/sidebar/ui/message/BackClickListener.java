/*
 * Forwards a click to ConvertToTaskActivity.onBackPressed, so the view acts exactly like the
 * system back key.
 */
package com.telvovia.android.sidebar.ui.message;

import android.view.View;

class BackClickListener
        implements View.OnClickListener {
    final ConvertToTaskActivity activity;

    BackClickListener(ConvertToTaskActivity activity) {
        this.activity = activity;
    }

    public void onClick(View v) {
        this.activity.onBackPressed();
    }
}
