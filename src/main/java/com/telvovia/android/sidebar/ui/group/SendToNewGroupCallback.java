/*
 * Runs when a new group has been created for a pending message. The group's id becomes both the
 * activity's group and the message's group, and creating a group on send is switched off. Members
 * are then added and the message sent, and the group is recorded as the current chat.
 */
package com.telvovia.android.sidebar.ui.group;

import com.telvovia.android.sidebar.AppConfig;
import com.telvovia.android.sidebar.ModelSuccessListener;
import com.telvovia.android.sidebar.model.Group;
import com.telvovia.android.sidebar.model.Message;

import java.util.List;

class SendToNewGroupCallback implements ModelSuccessListener<Group> {
    final MessageListActivity messageListActivity;
    private final Message message;
    private final List toIds;

    SendToNewGroupCallback(MessageListActivity messageListActivity, Message message, List toIds) {
        this.messageListActivity = messageListActivity;
        this.message = message;
        this.toIds = toIds;
    }

    @Override
    public void onSuccess(Group group) {
        messageListActivity.groupId = group.id;
        message.group = messageListActivity.groupId;
        messageListActivity.createOnSend = false;

        // toIds is passed on exactly as it was given at construction.
        messageListActivity.addMembersAndSendMessage(toIds, message);
        AppConfig.getInstance().setCurrentChattingGroupId(messageListActivity.groupId);
    }
}
