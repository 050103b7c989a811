/*
 * Handles the result of adding members by restarting the SyncClient subscription for the
 * activity's group member list.
 */
package com.telvovia.android.sidebar.ui.group;

import java.util.List;

import com.telvovia.android.sidebar.ListSuccessListener;
import com.telvovia.android.sidebar.api.SyncClient;
import com.telvovia.android.sidebar.api.request.FilterGroupUserList;

class MembersAddedCallback implements ListSuccessListener {
    final MemberListActivity activity;

    MembersAddedCallback(MemberListActivity activity) {
        this.activity = activity;
    }

    /**
     * Restarts the member listener with the adapter's current items once the invites are created.
     */
    @Override
    public void onSuccess(List list) {
        SyncClient syncClient = SyncClient.getInstance();
        // The current subscription is stopped before getAndListen is called again for the same
        // groupId. The reload goes into the adapter's current item list, and the activity is
        // registered as the listener.
        syncClient.stopListening(activity);
        syncClient.getAndListen(new FilterGroupUserList(activity.groupId), activity.adapter.getAllItems(), activity);
    }
}
