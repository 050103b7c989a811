/*
 * Dialog confirm handler that deletes the group shown by MemberListActivity and passes a
 * DeleteGroupCallback that leaves the screen on success.
 */
package com.telvovia.android.sidebar.ui.group;

import android.content.DialogInterface;

import com.telvovia.android.sidebar.Application;
import com.telvovia.android.sidebar.model.Group;

class DeleteGroupClickListener implements DialogInterface.OnClickListener {
    final MemberListActivity activity;

    DeleteGroupClickListener(MemberListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The delete request is built from a bare Group that carries only the activity's groupId.
        Group deleteGroup = new Group();
        deleteGroup.id = activity.groupId;

        Application.getInstance().uiDeleteNow(deleteGroup, activity, new DeleteGroupCallback(this));
    }
}
