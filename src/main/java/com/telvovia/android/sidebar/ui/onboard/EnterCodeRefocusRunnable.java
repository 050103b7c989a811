/*
 * Deferred task that puts focus back on the code input, reaching the activity through the focus
 * listener's field.
 */
package com.telvovia.android.sidebar.ui.onboard;

class EnterCodeRefocusRunnable implements Runnable {

    final EnterCodeFocusListener focusListener;

    EnterCodeRefocusRunnable(EnterCodeFocusListener focusListener) {
        this.focusListener = focusListener;
    }

    @Override
    public void run() {
        focusListener.activity.inputView.requestFocus();
    }
}
