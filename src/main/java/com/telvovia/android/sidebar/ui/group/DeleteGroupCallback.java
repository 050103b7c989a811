/*
 * Runs after a group delete succeeds: it opens TaskListActivity from the activity held by the
 * DeleteGroupClickListener that started the delete, then finishes that activity.
 */
package com.telvovia.android.sidebar.ui.group;

import android.content.Intent;

import com.telvovia.android.sidebar.VoidSuccessListener;
import com.telvovia.android.sidebar.ui.directory.TaskListActivity;

class DeleteGroupCallback implements VoidSuccessListener {
    final DeleteGroupClickListener deleteGroupClickListener;

    DeleteGroupCallback(DeleteGroupClickListener deleteGroupClickListener) {
        this.deleteGroupClickListener = deleteGroupClickListener;
    }

    @Override
    public void onSuccess() {
        Intent intent = new Intent(deleteGroupClickListener.activity, TaskListActivity.class);
        // With CLEAR_TOP, if TaskListActivity is already in the task, the activities above it are
        // removed rather than a new instance being stacked.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        deleteGroupClickListener.activity.startActivity(intent);
        deleteGroupClickListener.activity.finish();
    }
}
