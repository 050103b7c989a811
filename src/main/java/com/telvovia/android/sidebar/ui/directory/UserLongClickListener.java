/*
 * Opens the admin popup menu for the invitation the row showed when it was bound, anchored to the
 * row view captured at construction.
 */
package com.telvovia.android.sidebar.ui.directory;

import android.view.View;

import com.telvovia.android.sidebar.model.Invitation;
import com.telvovia.android.sidebar.ui.RelativeLayoutWithNotify;

class UserLongClickListener implements View.OnLongClickListener {
    final UserListAdapter adapter;
    private final Invitation invitation;
    private final RelativeLayoutWithNotify rowView;

    UserLongClickListener(UserListAdapter adapter, RelativeLayoutWithNotify rowView, Invitation invitation) {
        this.adapter = adapter;
        this.rowView = rowView;
        this.invitation = invitation;
    }

    @Override
    public boolean onLongClick(View v) {
        adapter.popContextMenu(rowView, invitation);
        // Returning true consumes the long press, so the row's normal click does not also fire.
        return true;
    }
}
