/*
 * Handles the result of a group lookup for the message list activity. The first returned group
 * becomes the activity's current group; its messages are then fetched and listened to, and the
 * group is recorded as the one being chatted in.
 */
package com.telvovia.android.sidebar.ui.group;

import com.telvovia.android.sidebar.ListSuccessListener;
import com.telvovia.android.sidebar.api.TrackingHandler;
import com.telvovia.android.sidebar.api.SyncClient;
import com.telvovia.android.sidebar.api.request.FilterGroupMessageList;
import com.telvovia.android.sidebar.AppConfig;
import com.telvovia.android.sidebar.model.Group;

import java.util.List;

class GroupLookupCallback implements ListSuccessListener<Group> {
    final MessageListActivity messageListActivity;

    GroupLookupCallback(MessageListActivity messageListActivity) {
        this.messageListActivity = messageListActivity;
    }

    @Override
    public void onSuccess(List<Group> sidebarObjects) {
        // An empty result changes nothing, so createOnSend keeps its earlier value and no message
        // subscription starts.
        if (!sidebarObjects.isEmpty()) {
            messageListActivity.groupId = sidebarObjects.get(0).id;
            // If the first group has a null id, the subscription is skipped and only a tracking
            // event is logged.
            if (messageListActivity.groupId != null) {
                // Once a group id is known, the activity no longer creates a group on send.
                messageListActivity.createOnSend = false;

                SyncClient syncClient = SyncClient.getInstance();
                syncClient.getAndListen(new FilterGroupMessageList(messageListActivity.groupId, AppConfig.FETCH_SIZE), messageListActivity);

                AppConfig.getInstance().setCurrentChattingGroupId(messageListActivity.groupId);
            } else {
                TrackingHandler.getInstance().trackEvent("DebugMessageListActivityNullGroup1");
            }
        }
    }
}
