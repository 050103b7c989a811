/*
 * Response handler for a mark-as-read request: on success every message in the list it was built
 * with gets status READ, then the activity refreshes its source cache.
 */
package com.telvovia.android.sidebar.ui.group;

import java.util.List;

import com.telvovia.android.sidebar.api.ApiError;
import com.telvovia.android.sidebar.api.ListCallback;
import com.telvovia.android.sidebar.model.Message;
import com.telvovia.android.sidebar.model.MessageStatus;

class MarkReadCallback implements ListCallback {
	private final List sentMessages;
	final private MessageListActivity activity;

	MarkReadCallback(MessageListActivity activity, List sentMessages) {
		this.activity = activity;
		this.sentMessages = sentMessages;
	}

	@Override
	public void onSuccess(List responseList) {
		// mark all sent as read
		for (Object sentMessage : sentMessages) {
			((Message) sentMessage).operationStatus = MessageStatus.READ;
		}
		// Runs after the loop so the refreshed cache sees every READ status.
		activity.updateSourceCache();
	}

	@Override
	public void onFailure(ApiError apiError) {

	}
}
