/*
 * Hides the soft keyboard on every scroll state change of the list, whether scrolling starts,
 * flings or stops, using the list's window token. The per-frame onScroll callbacks are ignored.
 */
package com.telvovia.android.sidebar.ui.group;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;

class ScrollHideKeyboardListener implements AbsListView.OnScrollListener
{
	final NewGroupActivity activity;

	ScrollHideKeyboardListener(NewGroupActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState)
	{
		InputMethodManager inputManager = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
	{
		// Do nothing...
	}
}
