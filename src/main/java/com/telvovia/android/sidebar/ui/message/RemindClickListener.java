/*
 * When reminding is enabled on the activity, a click switches the remind state of the current
 * message. If the receipt the activity holds is a remind, it sends an undo-remind receipt;
 * otherwise it sends a remind receipt. When reminding is disabled, the click does nothing.
 */
package com.telvovia.android.sidebar.ui.message;

import android.view.View;

import com.telvovia.android.sidebar.model.Receipt;

class RemindClickListener implements View.OnClickListener {
    final TaskDetailListActivity activity;

    RemindClickListener(TaskDetailListActivity activity) {
        this.activity = activity;
    }

    public void onClick(View v) {
        if (activity.remindEnabled) {
            if ((activity.remindMessageReceipt != null)
                    && (activity.remindMessageReceipt.action == Receipt.ACTION_TASK_REMIND)) {
                TaskDetailListActivity.sendReceipt(activity.message, Receipt.ACTION_TASK_UNDO_REMIND);
            } else {
                TaskDetailListActivity.sendReceipt(activity.message, Receipt.ACTION_TASK_REMIND);
            }
        }
    }
}
