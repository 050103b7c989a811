/*
 * Lets the keyboard action on the phone field start login through next.
 */
package com.telvovia.android.sidebar.ui.onboard;

import android.view.KeyEvent;
import android.widget.TextView;

class EnterPhoneEditorListener implements TextView.OnEditorActionListener {

    final EnterPhoneActivity activity;

    EnterPhoneEditorListener(EnterPhoneActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
        // Only action id 100 starts login, and next still ignores an empty field; true is returned
        // for every action.
        if (actionId == 100) {
            // Handle pressing Action button
            activity.next();
        }
        return true;
    }
}
