/*
 * Switches the task list to the my-tasks tab, and does nothing if that tab is already shown.
 */
package com.telvovia.android.sidebar.ui.directory;

import android.view.View;

class ShowMyTasksClickListener implements View.OnClickListener {

        final TaskListActivity activity;

        ShowMyTasksClickListener(TaskListActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View view)
        {
            if (!activity.showMyTasks) {
                activity.showMyTasks = true;
                // Before reloading, saves the sent tab's first visible row and that row's top
                // offset (0 when the list has no children), which SelectionRestoreRunnable reads
                // back later.
                activity.sentTasksPosition = activity.listView.getFirstVisiblePosition();
                View v = activity.listView.getChildAt(0);
                activity.sentTasksTop = (v == null) ? 0 : v.getTop();
                activity.adjustCategoryButtons();
                activity.reload();
            }
        }
}
