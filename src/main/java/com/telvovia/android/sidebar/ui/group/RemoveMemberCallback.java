/*
 * Runs after a member is removed and picks one of two paths by comparing the removed invite's user
 * id with the activity's ourId. If the current user removed themselves, the screen gives way to
 * TaskListActivity with CLEAR_TOP and the activity finishes. Otherwise the member list
 * subscription is restarted, and the group is fetched again so GroupTitleCallback can refresh the
 * title.
 */
package com.telvovia.android.sidebar.ui.group;

import android.content.Intent;

import com.telvovia.android.sidebar.Application;
import com.telvovia.android.sidebar.VoidSuccessListener;
import com.telvovia.android.sidebar.api.SyncClient;
import com.telvovia.android.sidebar.api.request.FilterGroupShow;
import com.telvovia.android.sidebar.api.request.FilterGroupUserList;
import com.telvovia.android.sidebar.model.GroupInvite;
import com.telvovia.android.sidebar.ui.directory.TaskListActivity;

class RemoveMemberCallback implements VoidSuccessListener {
    final MemberListActivity activity;

    private final GroupInvite groupInvite;

    RemoveMemberCallback(MemberListActivity activity, GroupInvite groupInvite) {
        this.activity = activity;
        this.groupInvite = groupInvite;
    }

    @Override
    public void onSuccess() {
        // If the removed user is the current user, end in TaskListActivity
        if (groupInvite.user.id.equals(activity.ourId)) {
            Intent intent = new Intent(activity, TaskListActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            activity.startActivity(intent);
            activity.finish();
        }

        // Otherwise just requery
        else {
            // This is the same stop-then-getAndListen restart that MembersAddedCallback uses,
            // loading into the adapter's current items.
            SyncClient syncClient = SyncClient.getInstance();
            syncClient.stopListening(activity);
            syncClient.getAndListen(new FilterGroupUserList(activity.groupId), activity.adapter.getAllItems(), activity);

            // The group is fetched again with FilterGroupShow. GroupTitleCallback reaches the
            // activity through this object's activity field to update the title and header.
            Application.getInstance().uiGetNow(new FilterGroupShow(activity.groupId), activity, new GroupTitleCallback(this));
        }
    }
}
