/*
 * Opens the message list for a group row built by GroupListAdapter. It packs the group's id, type,
 * the admin flag from the group's membership, display title, name and code into the intent, then
 * closes the directory screen.
 */
package com.telvovia.android.sidebar.ui.directory;

import android.content.Intent;
import android.view.View;

import com.telvovia.android.sidebar.R;
import com.telvovia.android.sidebar.model.Group;
import com.telvovia.android.sidebar.ui.group.MessageListActivity;

class GroupClickListener implements View.OnClickListener {

    final GroupListAdapter adapter;
    private final Group group;

    GroupClickListener(GroupListAdapter adapter, Group group) {
        this.adapter = adapter;
        this.group = group;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(adapter.activity, MessageListActivity.class);
        intent.putExtra("groupId", group.id);
        intent.putExtra("type", group.type);
        intent.putExtra("isAdmin", group.groupMembership.permissions.admin);
        intent.putExtra("title", group.displayName(adapter.ourId));
        intent.putExtra("name", group.name);
        intent.putExtra("code", group.code);
        adapter.activity.startActivity(intent);
        // Must follow startActivity so the enter and exit animations apply to this transition.
        adapter.activity.overridePendingTransition(R.anim.enter, R.anim.exit);
        // Because the directory is finished, Back from the message list does not return to it.
        adapter.activity.finish();
    }
}
