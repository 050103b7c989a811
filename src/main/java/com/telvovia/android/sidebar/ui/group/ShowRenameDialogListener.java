/*
 * Shows the soft keyboard for the rename field once the dialog is on screen. The request is made
 * in onShow because by then the field belongs to a visible window.
 */
package com.telvovia.android.sidebar.ui.group;

import android.content.Context;
import android.content.DialogInterface;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

class ShowRenameDialogListener implements DialogInterface.OnShowListener {
    final MemberListActivity activity;

    private final EditText input;

    ShowRenameDialogListener(MemberListActivity activity, EditText input) {
        this.activity = activity;
        this.input = input;
    }

    @Override
    public void onShow(DialogInterface dialog) {
        // Show keyboard
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // SHOW_IMPLICIT makes an implicit request rather than a forced one, so the system may not
        // show the keyboard.
        imm.showSoftInput(input, InputMethodManager.SHOW_IMPLICIT);
    }
}
