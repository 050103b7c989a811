/*
 * Forwards a click on the view to the message list activity's member navigation; the activity
 * reference is the only state held.
 */
package com.telvovia.android.sidebar.ui.group;

import android.view.View;

class GotoMembersClickListener implements View.OnClickListener {
    final MessageListActivity messageListActivity;

    GotoMembersClickListener(MessageListActivity messageListActivity) {
        this.messageListActivity = messageListActivity;
    }

    @Override
    public void onClick(View view) {
        messageListActivity.gotoMembers();
    }
}
