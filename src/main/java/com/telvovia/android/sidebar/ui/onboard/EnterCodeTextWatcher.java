/*
 * Keeps the pin boxes of EnterCodeActivity in step with the code field by asking the activity to
 * mirror the code after each edit.
 */
package com.telvovia.android.sidebar.ui.onboard;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Mirrors the typed code into the pin boxes after every change.
 */
class EnterCodeTextWatcher implements TextWatcher {

    final EnterCodeActivity activity;

    EnterCodeTextWatcher(EnterCodeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable editable) {
        // Runs once per change, after the text has been updated, while the two other hooks stay
        // empty.
        activity.mirrorCode();
    }
}
