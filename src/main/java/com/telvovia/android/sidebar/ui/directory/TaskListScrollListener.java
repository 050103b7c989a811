package com.telvovia.android.sidebar.ui.directory;

import android.widget.AbsListView;

import com.telvovia.android.sidebar.api.LoadState;

/**
 * Loads older tasks as the list nears its end, where the oldest tasks and the "more" row are.
 */
class TaskListScrollListener implements AbsListView.OnScrollListener {

  final TaskListActivity activity;

  TaskListScrollListener(TaskListActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onScrollStateChanged(AbsListView absListView, int scrollState) {
  }

  @Override
  public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    // Once fewer than 20 rows are left below the last visible one, and only when no load is
    // running, more tasks are requested.
    if (totalItemCount - (firstVisibleItem + visibleItemCount) < 20 && activity.state == LoadState.LOADED) {
      activity.more();
    }
  }
}
