/*
 * Keeps the next button and its cover in step with the phone field after each edit.
 */
package com.telvovia.android.sidebar.ui.onboard;

import android.telephony.PhoneNumberFormattingTextWatcher;
import android.text.Editable;

class EnterPhoneTextWatcher extends PhoneNumberFormattingTextWatcher {

    final EnterPhoneActivity activity;

    EnterPhoneTextWatcher(EnterPhoneActivity activity) {
        this.activity = activity;
    }

    @Override
    public void afterTextChanged(Editable editable) {
        // The superclass formats the number first, so the emptiness check sees the final text.
        super.afterTextChanged(editable);
        activity.enableWhenFilled();
    }
}
