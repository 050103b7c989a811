/*
 * Long-press handler that opens the fragment's context menu for one group, anchored at the pressed
 * view.
 */
package com.telvovia.android.sidebar.ui.directory;

import android.view.View;

import com.telvovia.android.sidebar.model.Group;

class GroupLongClickListener implements View.OnLongClickListener {

    final GroupListFragment fragment;
    private final Group group;

    GroupLongClickListener(GroupListFragment fragment, Group group) {
        this.fragment = fragment;
        this.group = group;
    }

    @Override
    public boolean onLongClick(View view) {
        fragment.popContextMenu(view, group);
        // Returning true consumes the long press, so no ordinary click is delivered for the same
        // touch.
        return true;
    }
}
