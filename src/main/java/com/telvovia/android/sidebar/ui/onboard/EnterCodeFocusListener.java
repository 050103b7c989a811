/*
 * Returns focus to the code input whenever it loses it, so typed digits keep reaching the field
 * that feeds the pin boxes.
 */
package com.telvovia.android.sidebar.ui.onboard;

import android.view.View;

import com.telvovia.android.sidebar.Application;

class EnterCodeFocusListener implements View.OnFocusChangeListener {

    final EnterCodeActivity activity;

    EnterCodeFocusListener(EnterCodeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // The focus request is posted rather than made here, so it runs after the current focus
        // change has finished.
        if (!hasFocus) {
            // The code input should always keep focus.
            Application.getInstance().getDelayHandler().post(new EnterCodeRefocusRunnable(this));
        }
    }
}
