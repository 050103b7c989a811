/*
 * Builds and sends a photo message from a result intent: the local path, task flag and caption
 * come from extras, while the text currently typed in the activity's input becomes the body. After
 * sending, it records a tracking event named for a task photo or a plain photo, noting whether a
 * caption was given and the photo source.
 */
package com.telvovia.android.sidebar.ui.group;

import android.content.Intent;
import android.text.TextUtils;

import com.telvovia.android.sidebar.api.TrackingHandler;
import com.telvovia.android.sidebar.model.Message;
import com.telvovia.android.sidebar.model.MessageImage;

class SendPhotoRunnable implements Runnable {
	final private MessageListActivity activity;
	private final Intent data;

	SendPhotoRunnable(MessageListActivity activity, Intent data) {
		this.activity = activity;
		this.data = data;
	}

	@Override
	public void run() {
		String localPath = data.getStringExtra("localPath");
		boolean isTask = data.getBooleanExtra("isTask", false);
		String caption = data.getStringExtra("caption");

		assert activity.sendText.getText() != null;
		String messageBody = activity.sendText.getText().toString();
		MessageImage image = new MessageImage("", "", caption, localPath);
		Message sendMessage = new Message(activity.groupId, messageBody, image, isTask, null);
		activity.sendWithCreateOnSend(sendMessage);
		if (isTask) {
			// The group id falls back to "?" because Guava's ImmutableMap.of rejects null values.
			TrackingHandler.getInstance().trackEvent("DoTaskPhotoMessageCreate", com.google.common.collect.ImmutableMap.of("group", activity.groupId != null ? activity.groupId : "?", "captionIncluded", !TextUtils.isEmpty(caption), "source", data.getStringExtra("photoSource")));
		} else {
			TrackingHandler.getInstance().trackEvent("DoPhotoMessageCreate", com.google.common.collect.ImmutableMap.of("group", activity.groupId != null ? activity.groupId : "?", "captionIncluded", !TextUtils.isEmpty(caption), "source", data.getStringExtra("photoSource")));
		}
	}
}
