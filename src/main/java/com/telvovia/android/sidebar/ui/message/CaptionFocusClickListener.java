package com.telvovia.android.sidebar.ui.message;

import android.view.View;
import android.view.inputmethod.InputMethodManager;

class CaptionFocusClickListener
        implements View.OnClickListener {
    final ConvertToTaskActivity activity;

    CaptionFocusClickListener(ConvertToTaskActivity activity) {
        this.activity = activity;
    }

    /**
     * Focuses the caption and opens the soft keyboard for it.
     */
    public void onClick(View paramView) {
        this.activity.captionView.requestFocus();
        InputMethodManager localInputMethodManager = (InputMethodManager) this.activity.getSystemService("input_method");
        localInputMethodManager.showSoftInput(this.activity.captionView, 0);
    }
}
