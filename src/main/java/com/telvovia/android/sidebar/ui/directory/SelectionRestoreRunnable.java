/*
 * Restores the saved list scroll position and top offset for whichever tab, my tasks or sent
 * tasks, is currently showing.
 */
package com.telvovia.android.sidebar.ui.directory;

class SelectionRestoreRunnable implements Runnable {

        final TaskListActivity activity;

        SelectionRestoreRunnable(TaskListActivity activity) {
            this.activity = activity;
        }

        public void run()
        {
            int position = activity.showMyTasks ? activity.myTasksPosition : activity.sentTasksPosition;
            int top = activity.showMyTasks ? activity.myTasksTop : activity.sentTasksTop;

            // Skips the restore when the saved row is past the end; for example, a saved position
            // of 12 is ignored if the reload yields 10 rows.
            if (position < activity.listView.getCount()) {
                activity.listView.setSelectionFromTop(position, top);
            }
        }
}
