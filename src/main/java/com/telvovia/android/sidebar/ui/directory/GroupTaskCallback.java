/*
 * Handles the result of fetching a single message for the task list activity. Both outcomes first
 * end the application wait and clear goingToGroup. On success, a task-type message opens the task
 * detail screen, sent as JSON and tagged with a trackFrom label. On failure, the code falls back
 * to opening the group with the stored id, looked up in AppConfig's groups.
 */
package com.telvovia.android.sidebar.ui.directory;

import android.content.Intent;

import com.telvovia.android.sidebar.AppConfig;
import com.telvovia.android.sidebar.Application;
import com.telvovia.android.sidebar.R;
import com.telvovia.android.sidebar.api.ApiError;
import com.telvovia.android.sidebar.api.ObjectCallback;
import com.telvovia.android.sidebar.model.Group;
import com.telvovia.android.sidebar.model.Message;
import com.telvovia.android.sidebar.ui.message.TaskDetailListActivity;

class GroupTaskCallback implements ObjectCallback<Message> {

        final TaskListActivity activity;
        private final String groupId;

        GroupTaskCallback(TaskListActivity activity, String groupId) {
            this.activity = activity;
            this.groupId = groupId;
        }

        @Override
        public void onSuccess(Message task) {
            Application.getInstance().endWait();
            activity.goingToGroup = false;
            // Only task messages open the task detail screen; other types end the wait without
            // navigating.
            if (task.type == Message.TYPE_TASK) {
                Intent taskIntent = new Intent(activity, TaskDetailListActivity.class);
                taskIntent.putExtra("messageJSON", task.toJSON());
                // trackFrom is a fixed label that tells the detail screen where the launch came
                // from.
                taskIntent.putExtra("trackFrom", "push notification");
                activity.startActivity(taskIntent);
                activity.overridePendingTransition(R.anim.enter, R.anim.exit);
            }
        }

        @Override
        public void onFailure(final ApiError error)
        {
            Application.getInstance().endWait();
            activity.goingToGroup = false;
            // groupId is the id given at construction. A null result means AppConfig does not hold
            // that group, so no screen opens and the error is otherwise ignored.
            Group group = AppConfig.getInstance().getGroup(groupId);
            if (group != null) {
                activity.invokeGroup(group);
            }
        }
}
