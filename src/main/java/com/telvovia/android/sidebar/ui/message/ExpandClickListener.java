/*
 * Opens or closes an expandable receipt row, shows or hides its detail text to match, and posts a
 * scroll so the list moves to the row. When the row has just been opened and its id is "ReadCount"
 * or "DoneCount", it also records a tracking event naming the receipt's message. Closing a row
 * records nothing.
 */
package com.telvovia.android.sidebar.ui.message;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.telvovia.android.sidebar.Application;
import com.telvovia.android.sidebar.api.TrackingHandler;
import com.telvovia.android.sidebar.model.Receipt;

class ExpandClickListener implements View.OnClickListener {
    /**
     * Package-visible so ScrollToPositionTask can reach the adapter's ListView through this
     * listener.
     */
    final MessageReceiptAdapter adapter;
    private final Receipt messageReceipt;
    private final ExpandableMessageReceipt expandableMessageReceipt;
    private final TextView expandView;

    ExpandClickListener(MessageReceiptAdapter adapter,
                        ExpandableMessageReceipt expandableMessageReceipt,
                        TextView expandView, Receipt messageReceipt) {
        this.adapter = adapter;
        this.expandableMessageReceipt = expandableMessageReceipt;
        this.expandView = expandView;
        this.messageReceipt = messageReceipt;
    }

    public void onClick(View v) {
        // The toggle runs before the visibility update so the detail view shows the new state: a
        // closed row becomes expanded and its text turns VISIBLE.
        this.expandableMessageReceipt.toggleExpanded();
        this.expandView.setVisibility(this.expandableMessageReceipt
                .isExpanded() ? View.VISIBLE : View.GONE);

        // The scroll is posted instead of run at once, so it runs after this click handler has
        // returned and the visibility change has been applied.
        Application.getInstance().getDelayHandler().post(new ScrollToPositionTask(this, this.expandableMessageReceipt));
        // Only an opening click is tracked, and any other expandable id, such as "Closed", records
        // no event.
        if (this.expandableMessageReceipt.isExpanded())
            if (TextUtils.equals(this.expandableMessageReceipt.id, "ReadCount")) {
                TrackingHandler
                        .getInstance()
                        .trackEvent(
                                "DoTaskShowSeenBy",
                                com.google.common.collect.ImmutableMap.of("message",
                                        this.messageReceipt.message));
            } else if (TextUtils.equals(this.expandableMessageReceipt.id,
                    "DoneCount"))
                TrackingHandler
                        .getInstance()
                        .trackEvent(
                                "DoTaskShowDoneBy",
                                com.google.common.collect.ImmutableMap.of("message",
                                        this.messageReceipt.message));
    }
}
