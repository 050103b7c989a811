/*
 * A Receipt row whose detail text can be shown or hidden. expanded starts false and is flipped by
 * toggleExpanded, while expandable only picks the font and colour the adapter uses for the row's
 * text.
 */
package com.telvovia.android.sidebar.ui.message;

import com.telvovia.android.sidebar.model.Receipt;

public class ExpandableMessageReceipt extends Receipt {
    public boolean expandable = false;
    public boolean expanded = false;
    public String text;
    public String expandText;
    final TaskDetailListActivity activity;

    public ExpandableMessageReceipt(TaskDetailListActivity activity) {
        this.activity = activity;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void toggleExpanded() {
        this.expanded = !this.expanded;
    }
}
