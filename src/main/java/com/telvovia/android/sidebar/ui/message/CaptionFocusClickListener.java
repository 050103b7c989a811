/*
 * On click, moves focus to the activity's caption field and then asks the input method service to
 * show the soft keyboard for that field.
 */
package com.telvovia.android.sidebar.ui.message;

import android.view.View;
import android.view.inputmethod.InputMethodManager;

class CaptionFocusClickListener
        implements View.OnClickListener {
    final ConvertToTaskActivity activity;

    CaptionFocusClickListener(ConvertToTaskActivity activity) {
        this.activity = activity;
    }

    public void onClick(View v) {
        this.activity.captionView.requestFocus();
        // Focus is requested first so the keyboard opens for the field that now holds focus; the
        // flag 0 asks for no extra show options.
        InputMethodManager imm = (InputMethodManager) this.activity.getSystemService("input_method");
        imm.showSoftInput(this.activity.captionView, 0);
    }
}
