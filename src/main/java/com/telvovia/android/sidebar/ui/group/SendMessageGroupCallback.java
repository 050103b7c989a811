/*
 * After a list request succeeds, subscribes the message list activity to its group's messages and
 * then sends the message held since construction. The returned list is ignored.
 */
package com.telvovia.android.sidebar.ui.group;

import com.telvovia.android.sidebar.AppConfig;
import com.telvovia.android.sidebar.ListSuccessListener;
import com.telvovia.android.sidebar.api.SyncClient;
import com.telvovia.android.sidebar.api.request.FilterGroupMessageList;
import com.telvovia.android.sidebar.model.Message;

import java.util.List;

class SendMessageGroupCallback implements ListSuccessListener {
    final MessageListActivity messageListActivity;
    private final Message message;

    SendMessageGroupCallback(MessageListActivity messageListActivity, Message message) {
        this.messageListActivity = messageListActivity;
        this.message = message;
    }

    @Override
    public void onSuccess(List sidebarObjects) {
        SyncClient syncClient = SyncClient.getInstance();
        // The subscription uses the groupId the activity holds when this callback runs.
        syncClient.getAndListen(new FilterGroupMessageList(messageListActivity.groupId, AppConfig.FETCH_SIZE), messageListActivity);

        // The listener is registered before sendMessage runs.
        messageListActivity.sendMessage(message);
    }
}
