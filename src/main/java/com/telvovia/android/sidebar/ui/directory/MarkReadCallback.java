/*
 * Completes a read-acknowledgement request for the task list activity. On success it marks every
 * message in the sent batch as READ locally, then asks the activity to refresh its source cache.
 */
package com.telvovia.android.sidebar.ui.directory;

import java.util.List;

import com.telvovia.android.sidebar.api.ApiError;
import com.telvovia.android.sidebar.api.ListCallback;
import com.telvovia.android.sidebar.model.Message;
import com.telvovia.android.sidebar.model.MessageStatus;
import com.telvovia.android.sidebar.model.SidebarObject;

class MarkReadCallback implements ListCallback<SidebarObject> {

        final TaskListActivity activity;
        private final List<Message> sentMessages;

        MarkReadCallback(TaskListActivity activity, List<Message> sentMessages) {
            this.activity = activity;
            this.sentMessages = sentMessages;
        }

        @Override
        public void onSuccess(List<SidebarObject> receipts)
        {
            // The receipts list is not inspected; each message in sentMessages is marked READ
            // whatever the server returned.
            for (Message message: sentMessages) {
                message.operationStatus = MessageStatus.READ;
            }

            activity.updateSourceCache();
        }

        @Override
        public void onFailure(final ApiError error)
        {
        }
}
