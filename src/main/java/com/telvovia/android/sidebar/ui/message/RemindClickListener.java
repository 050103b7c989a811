package com.telvovia.android.sidebar.ui.message;

import android.view.View;

class RemindClickListener implements View.OnClickListener {
    final TaskDetailListActivity activity;

    RemindClickListener(TaskDetailListActivity paramTaskDetailListActivity) {
        activity = paramTaskDetailListActivity;
    }

    public void onClick(View paramView) {
        // Does nothing while reminders are disabled. A second press after a remind (action 5)
        // sends action 10 instead, so the button toggles.
        if (activity.remindEnabled) {
            if ((activity.remindMessageReceipt != null)
                    && (activity.remindMessageReceipt.action == 5)) {
                TaskDetailListActivity.sendReceipt(activity.message, 10);
            } else {
                TaskDetailListActivity.sendReceipt(activity.message, 5);
            }
        }
    }
}
