/*
 * Switches the task list to the sent-tasks tab, and does nothing if that tab is already shown.
 */
package com.telvovia.android.sidebar.ui.directory;

import android.view.View;

class ShowSentTasksClickListener implements View.OnClickListener {

        final TaskListActivity activity;

        ShowSentTasksClickListener(TaskListActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View view)
        {
            if (activity.showMyTasks) {
                activity.showMyTasks = false;
                // Before reloading, saves the my-tasks tab's first visible row and that row's top
                // offset (0 when the list has no children), which SelectionRestoreRunnable reads
                // back later.
                activity.myTasksPosition = activity.listView.getFirstVisiblePosition();
                View v = activity.listView.getChildAt(0);
                activity.myTasksTop = (v == null) ? 0 : v.getTop();
                activity.adjustCategoryButtons();
                activity.reload();
            }
        }
}
