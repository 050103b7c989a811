/*
 * Click handler that forwards any click on its view to the task list activity's editProfile,
 * whichever view was clicked.
 */
package com.telvovia.android.sidebar.ui.directory;

import android.view.View;

class EditProfileClickListener implements View.OnClickListener {

        final TaskListActivity activity;

        EditProfileClickListener(TaskListActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View view)
        {
            activity.editProfile();
        }
}
