/*
 * Builds an image receipt for the activity's current message from the "localPath" and "caption"
 * extras of a result intent. It then sends the receipt and records a tracking event.
 */
package com.telvovia.android.sidebar.ui.message;

import android.content.Intent;

import com.telvovia.android.sidebar.api.TrackingHandler;
import com.telvovia.android.sidebar.model.Receipt;

class SendImageMessageTask implements Runnable {
    final TaskDetailListActivity activity;
    private final Intent data;

    SendImageMessageTask(TaskDetailListActivity activity,
                         Intent data) {
        this.activity = activity;
        this.data = data;
    }

    public void run() {
        // getStringExtra returns null for a missing key, and both values go into the receipt
        // unchanged.
        String localPath = data.getStringExtra("localPath");
        String text = data.getStringExtra("caption");

        Receipt receipt = new Receipt(activity.message.id, Receipt.ACTION_IMAGE, text, localPath);
        receipt.send();

        TrackingHandler.getInstance().trackMessageEvent(
                "DoTaskDetailCreatePhoto", activity.message);
    }
}
