/*
 * Handles taps on the add button that GroupListLayoutListener wires up, asking that listener's
 * fragment to start creating a new group.
 */
package com.telvovia.android.sidebar.ui.directory;

import android.view.View;

class AddGroupClickListener implements View.OnClickListener {
    final GroupListLayoutListener listener;

    AddGroupClickListener(GroupListLayoutListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View view) {
        listener.fragment.newGroup();
    }
}
