/*
 * Forwards a next-button tap to the activity's next, which does nothing while the phone field is
 * empty.
 */
package com.telvovia.android.sidebar.ui.onboard;

import android.view.View;

class EnterPhoneNextClickListener implements View.OnClickListener {

    final EnterPhoneActivity activity;

    EnterPhoneNextClickListener(EnterPhoneActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.next();
    }
}
