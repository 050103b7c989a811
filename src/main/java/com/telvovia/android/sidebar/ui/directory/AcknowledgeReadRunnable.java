/*
 * Defers a call to the task list activity's sendReadAcknowledgements until whoever holds this
 * runnable runs it.
 */
package com.telvovia.android.sidebar.ui.directory;

class AcknowledgeReadRunnable implements Runnable {

        final TaskListActivity activity;

        AcknowledgeReadRunnable(TaskListActivity activity) {
            this.activity = activity;
        }

        public void run()
        {
            activity.sendReadAcknowledgements();
        }
}
