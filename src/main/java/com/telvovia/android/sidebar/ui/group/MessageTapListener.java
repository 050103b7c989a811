/*
 * Maps three tap lengths onto the message list activity. A short tap calls doMessage and a long
 * tap calls doTask, while a medium tap only logs a tracking event.
 */
package com.telvovia.android.sidebar.ui.group;

import com.telvovia.android.sidebar.api.TrackingHandler;
import com.telvovia.android.sidebar.util.TapListener;

class MessageTapListener implements TapListener {
    final MessageListActivity messageListActivity;

    MessageTapListener(MessageListActivity messageListActivity) {
        this.messageListActivity = messageListActivity;
    }

    @Override
    public void onShortTap() {
        messageListActivity.doMessage();
    }

    @Override
    public void onLongTap() {
        messageListActivity.doTask();
    }

    @Override
    public void onMediumTap() {
        // The event carries the group id, or "?" when none is set, because ImmutableMap.of throws
        // on a null value.
        TrackingHandler.getInstance().trackEvent("DoTaskFailedTextMessageCreate", com.google.common.collect.ImmutableMap.of("group", messageListActivity.groupId != null ? messageListActivity.groupId : "?"));
    }
}
