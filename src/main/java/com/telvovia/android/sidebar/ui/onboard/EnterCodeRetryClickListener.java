/*
 * Handles taps on the code screen's shared button, whose label mirrorCode sets from the code
 * length.
 */
package com.telvovia.android.sidebar.ui.onboard;

import android.view.View;

import com.telvovia.android.sidebar.R;

class EnterCodeRetryClickListener implements View.OnClickListener {

    final EnterCodeActivity activity;

    EnterCodeRetryClickListener(EnterCodeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        CharSequence text = activity.buttonRetry.getText();
        assert (text != null);

        // Either retry or advance, depending on content.
        if (text.toString().equals(activity.getResources().getString(R.string.onboard_enter_code_retry))) {
            // A label equal to the retry string means the code is incomplete, so a tap goes back
            // to the previous screen. Any other label submits through next.
            activity.onBackPressed();
        } else {
            activity.next();
        }
    }
}
