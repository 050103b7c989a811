/*
 * Handles taps on the group rows that GroupListLayoutListener inflates; a tap only writes a debug
 * log line and does not navigate.
 */
package com.telvovia.android.sidebar.ui.directory;

import android.util.Log;
import android.view.View;

class GroupEntryClickListener implements View.OnClickListener {
    final GroupListLayoutListener listener;

    GroupEntryClickListener(GroupListLayoutListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View view) {
        Log.d("GroupListActivity", "click on group entry");
    }
}
