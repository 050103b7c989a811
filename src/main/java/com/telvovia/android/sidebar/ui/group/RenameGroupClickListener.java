/*
 * Positive-button handler of the rename dialog. It hides the keyboard, builds a Group with the
 * activity's id and type and the typed name, and sends it through Application.uiUpdateNow. The
 * typed name is also given to RenameGroupCallback, which writes it and the new title back to the
 * activity once the update succeeds.
 */
package com.telvovia.android.sidebar.ui.group;

import android.content.Context;
import android.content.DialogInterface;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.telvovia.android.sidebar.Application;

class RenameGroupClickListener implements DialogInterface.OnClickListener {
    final MemberListActivity activity;

    private final EditText input;

    RenameGroupClickListener(MemberListActivity activity, EditText input) {
        this.activity = activity;
        this.input = input;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Hide the keyboard
        InputMethodManager imm = (InputMethodManager) this.activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(this.input.getWindowToken(), 0);

        // The assert runs only when assertions are enabled; otherwise a null text would throw at
        // toString on the next line.
        assert input.getText() != null;
        final String newName = input.getText().toString();

        com.telvovia.android.sidebar.model.Group newGroup = new com.telvovia.android.sidebar.model.Group();
        newGroup.id = this.activity.groupId;
        // The group type is copied from the activity together with id and name, so the update
        // carries the group's current type.
        newGroup.type = activity.groupType;
        newGroup.name = newName;

        Application.getInstance().uiUpdateNow(newGroup, this.activity, new RenameGroupCallback(this, newName));
    }
}
