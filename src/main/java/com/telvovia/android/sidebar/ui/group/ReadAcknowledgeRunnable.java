/*
 * Wraps the activity's read acknowledgements in a Runnable so the call can be scheduled rather
 * than made inline.
 */
package com.telvovia.android.sidebar.ui.group;

class ReadAcknowledgeRunnable implements Runnable {
	final private MessageListActivity activity;

	ReadAcknowledgeRunnable(MessageListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.sendReadAcknowledgements();
	}
}
