/*
 * Scroll hooks for the message list: a touch scroll closes the activity's open convert item, and
 * nearing the top of the list requests more messages.
 */
package com.telvovia.android.sidebar.ui.group;

import android.widget.AbsListView;

import com.telvovia.android.sidebar.api.LoadState;

class MessageListScrollListener implements AbsListView.OnScrollListener {
	final private MessageListActivity activity;

	MessageListScrollListener(MessageListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
			activity.closeConvertItem();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// onScroll fires often while scrolling; more() is called only while the activity's state
		// is LOADED.
		if (firstVisibleItem < 20 && activity.state == LoadState.LOADED) {
			// up to 20 left to show - get more messages
			activity.more();
		}
	}
}
