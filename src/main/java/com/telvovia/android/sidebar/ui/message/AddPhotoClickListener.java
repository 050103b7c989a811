/*
 * Opens the image-message screen from the task detail list and records a tracking event for the
 * current message. The intent is flagged so the new image cannot become a task, and carries the
 * label for the screen's action.
 */
package com.telvovia.android.sidebar.ui.message;

import android.content.Intent;
import android.view.View;

import com.telvovia.android.sidebar.R;
import com.telvovia.android.sidebar.api.TrackingHandler;
import com.telvovia.android.sidebar.ui.BaseHeaderActivity;

class AddPhotoClickListener implements View.OnClickListener {
    final TaskDetailListActivity activity;

    AddPhotoClickListener(TaskDetailListActivity activity) {
        this.activity = activity;
    }

    public void onClick(View v) {
        Intent intent = new Intent(activity, NewImageMessageActivity.class);
        intent.putExtra("canBeATask", false);
        intent.putExtra("actionNameResource", R.string.message_new_image_message_add);
        // The request code lets the activity tell this photo result apart from others when it
        // arrives in its onActivityResult callback.
        activity.startActivityForResult(intent, BaseHeaderActivity.REQUEST_ADD_CHAT_PHOTO);
        TrackingHandler.getInstance().trackMessageEvent(
                "DoTaskDetailAddPhoto", activity.message);
    }
}
