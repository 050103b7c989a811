/*
 * When thanking is enabled on the activity, a click switches the thanks state of the current
 * message. If the receipt the activity holds is a thanks, it sends an undo-thanks receipt;
 * otherwise it sends a thanks receipt. When thanking is disabled, the click does nothing.
 */
package com.telvovia.android.sidebar.ui.message;

import android.view.View;

import com.telvovia.android.sidebar.model.Receipt;

class ThanksClickListener implements View.OnClickListener {
    final TaskDetailListActivity activity;

    ThanksClickListener(TaskDetailListActivity activity) {
        this.activity = activity;
    }

    public void onClick(View v) {
        if (activity.thanksEnabled) {
            if ((activity.thanksMessageReceipt != null)
                    && (activity.thanksMessageReceipt.action == Receipt.ACTION_TASK_THANKS)) {
                TaskDetailListActivity.sendReceipt(activity.message, Receipt.ACTION_TASK_UNDO_THANKS);
            } else {
                TaskDetailListActivity.sendReceipt(activity.message, Receipt.ACTION_TASK_THANKS);
            }
        }
    }
}
