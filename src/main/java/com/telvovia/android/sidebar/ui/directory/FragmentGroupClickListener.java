/*
 * Opens the message list screen for one group when its row is clicked. It passes the group's id,
 * type, admin flag, the given title, name and code as intent extras, then plays the enter and exit
 * animations.
 */
package com.telvovia.android.sidebar.ui.directory;

import android.content.Intent;
import android.view.View;

import com.telvovia.android.sidebar.R;
import com.telvovia.android.sidebar.model.Group;
import com.telvovia.android.sidebar.ui.group.MessageListActivity;

class FragmentGroupClickListener implements View.OnClickListener {

    final GroupListFragment fragment;
    private final Group group;
    private final String title;

    FragmentGroupClickListener(GroupListFragment fragment, Group group, String title) {
        this.fragment = fragment;
        this.group = group;
        this.title = title;
    }

    @Override
    public void onClick(View v) {

        Intent listIntent = new Intent(fragment.getActivity(), MessageListActivity.class);
        listIntent.putExtra("groupId", group.id);
        listIntent.putExtra("type", group.type);
        // Reads through groupMembership.permissions, so both must be non-null on the group or the
        // click throws.
        listIntent.putExtra("isAdmin", group.groupMembership.permissions.admin);

        listIntent.putExtra("title", title);
        listIntent.putExtra("name", group.name);
        listIntent.putExtra("code", group.code);

        // The fragment's host activity both builds and starts the intent, so the fragment must
        // still be attached when the click arrives.
        fragment.getActivity().startActivity(listIntent);
        // The transition override must come right after startActivity to apply to this launch.
        fragment.getActivity().overridePendingTransition(R.anim.enter, R.anim.exit);
    }
}
