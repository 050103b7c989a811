/*
 * Forwards a click to hideTasks on the task list activity it was built with, and keeps no other
 * state.
 */
package com.telvovia.android.sidebar.ui.directory;

import android.view.View;

class HideTasksClickListener implements View.OnClickListener {

  final TaskListActivity activity;

  HideTasksClickListener(TaskListActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(View v) {

    activity.hideTasks();
  }

}
