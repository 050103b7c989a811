/*
 * Dialog button handler that only hides the soft keyboard opened for the given EditText and
 * changes no group data.
 */
package com.telvovia.android.sidebar.ui.group;

import android.content.Context;
import android.content.DialogInterface;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

class CancelRenameClickListener implements DialogInterface.OnClickListener {
    final MemberListActivity activity;

    private final EditText input;

    CancelRenameClickListener(MemberListActivity activity, EditText input) {
        this.activity = activity;
        this.input = input;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Hide keyboard again
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard is hidden through the window token of the input field, so that field must
        // still be attached to a window; flag 0 requests no special hide behaviour.
        imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
    }
}
