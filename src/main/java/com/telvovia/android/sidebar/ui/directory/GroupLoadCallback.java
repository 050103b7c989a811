/*
 * Handles the result of loading a group for the task list activity. On either outcome it clears
 * goingToGroup and ends the application-wide wait, and on success it hands the loaded group to
 * invokeGroup.
 */
package com.telvovia.android.sidebar.ui.directory;

import com.telvovia.android.sidebar.Application;
import com.telvovia.android.sidebar.api.ApiError;
import com.telvovia.android.sidebar.api.ObjectCallback;
import com.telvovia.android.sidebar.model.Group;

class GroupLoadCallback implements ObjectCallback<Group> {

        final TaskListActivity activity;

        GroupLoadCallback(TaskListActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onSuccess(Group group)
        {
            activity.goingToGroup = false;
            Application.getInstance().endWait();
            activity.invokeGroup(group);
        }

        @Override
        public void onFailure(final ApiError error)
        {
            activity.goingToGroup = false;
            // The error is dropped, so a failed load just ends the wait without opening anything.
            Application.getInstance().endWait();
        }
}
