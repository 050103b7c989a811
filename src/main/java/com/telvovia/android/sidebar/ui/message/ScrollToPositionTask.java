/*
 * Runnable posted by ExpandClickListener that smoothly scrolls the adapter's ListView to the
 * toggled receipt's position.
 */
package com.telvovia.android.sidebar.ui.message;

class ScrollToPositionTask implements Runnable {
    final ExpandClickListener expandClickListener;
    private final ExpandableMessageReceipt expandableMessageReceipt;

    ScrollToPositionTask(ExpandClickListener expandClickListener,
                         ExpandableMessageReceipt expandableMessageReceipt) {
        this.expandClickListener = expandClickListener;
        this.expandableMessageReceipt = expandableMessageReceipt;
    }

    public void run() {
        // The position is looked up when the task runs, not when it is posted, so it matches the
        // adapter's contents at that moment.
        this.expandClickListener.adapter.listView.smoothScrollToPosition(this.expandClickListener.adapter
                .getPosition(this.expandableMessageReceipt));
    }
}
