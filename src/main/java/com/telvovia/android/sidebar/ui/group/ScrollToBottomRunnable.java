/*
 * When run, selects the adapter's last row in the activity's list view, bringing the bottom of the
 * list into view.
 */
package com.telvovia.android.sidebar.ui.group;

class ScrollToBottomRunnable implements Runnable {
	final private MessageListActivity activity;

	ScrollToBottomRunnable(MessageListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.listView.setSelection(activity.adapter.getCount()-1);
	}
}
