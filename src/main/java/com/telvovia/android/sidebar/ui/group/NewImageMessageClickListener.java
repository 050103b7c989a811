/*
 * Opens the image message screen from the message list. It marks that the image message may become
 * a task and passes the string resource for its send button label.
 */
package com.telvovia.android.sidebar.ui.group;

import android.content.Intent;
import android.view.View;

import com.telvovia.android.sidebar.R;
import com.telvovia.android.sidebar.ui.BaseHeaderActivity;
import com.telvovia.android.sidebar.ui.message.NewImageMessageActivity;

class NewImageMessageClickListener implements View.OnClickListener {
    final MessageListActivity messageListActivity;

    NewImageMessageClickListener(MessageListActivity messageListActivity) {
        this.messageListActivity = messageListActivity;
    }

    @Override
    public void onClick(View view) {
        // The result comes back to MessageListActivity. The image message may be sent
        // as a task.
        Intent newMessage = new Intent(messageListActivity, NewImageMessageActivity.class);
        newMessage.putExtra("canBeATask", true);
        newMessage.putExtra("actionNameResource", R.string.message_new_image_message_send);
        // The chosen image returns through the message list activity's onActivityResult tagged
        // with REQUEST_ADD_CHAT_PHOTO, which is how that handler tells it apart from other
        // requests.
        messageListActivity.startActivityForResult(newMessage, BaseHeaderActivity.REQUEST_ADD_CHAT_PHOTO);
    }
}
