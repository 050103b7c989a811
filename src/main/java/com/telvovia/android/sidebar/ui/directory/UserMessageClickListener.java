/*
 * Opens a direct conversation with the tapped user. It starts MessageListActivity with the user's
 * id as correspondentId instead of a group id, then finishes the directory screen.
 */
package com.telvovia.android.sidebar.ui.directory;

import android.content.Intent;
import android.view.View;

import com.telvovia.android.sidebar.model.Group;
import com.telvovia.android.sidebar.model.Invitation;
import com.telvovia.android.sidebar.ui.group.MessageListActivity;

class UserMessageClickListener implements View.OnClickListener {
    final UserListAdapter adapter;
    private final Invitation invitation;

    UserMessageClickListener(UserListAdapter adapter, Invitation invitation) {
        this.adapter = adapter;
        this.invitation = invitation;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(adapter.activity, MessageListActivity.class);
        intent.putExtra("correspondentId", invitation.user.id);
        // The one-on-one type, no admin flag and an empty name mark a direct conversation rather than a
        // group.
        intent.putExtra("type", Group.TYPE_ONE_ON_ONE);
        intent.putExtra("isAdmin", false);
        intent.putExtra("title", invitation.user.displayName());
        intent.putExtra("name", "");
        // Unlike GroupClickListener, this applies no transition animation override before
        // finishing.
        adapter.activity.startActivity(intent);
        adapter.activity.finish();
    }
}
