/*
 * Hides the activity's send hint when the view is clicked. GONE, unlike INVISIBLE, also frees the
 * hint's layout space.
 */
package com.telvovia.android.sidebar.ui.group;

import android.view.View;

class HideSendHintClickListener implements View.OnClickListener {
    final MessageListActivity messageListActivity;

    HideSendHintClickListener(MessageListActivity messageListActivity) {
        this.messageListActivity = messageListActivity;
    }

    @Override
    public void onClick(View view) {
        messageListActivity.sendHintView.setVisibility(View.GONE);
    }
}
