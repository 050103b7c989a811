/*
 * Click handler that sends any click on its view to the task list activity's gotoTasks, ignoring
 * the view argument.
 */
package com.telvovia.android.sidebar.ui.directory;

import android.view.View;

class GotoTasksClickListener implements View.OnClickListener {

    final TaskListActivity activity;

    GotoTasksClickListener(TaskListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.gotoTasks();
    }
}
