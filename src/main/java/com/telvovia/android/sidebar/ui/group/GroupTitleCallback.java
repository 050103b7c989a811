/*
 * Receives the group that is fetched again after a member is removed and refreshes the activity
 * title from it. It reaches MemberListActivity through the RemoveMemberCallback that created it.
 */
package com.telvovia.android.sidebar.ui.group;

import com.telvovia.android.sidebar.AppConfig;
import com.telvovia.android.sidebar.ModelSuccessListener;
import com.telvovia.android.sidebar.model.Group;
import com.telvovia.android.sidebar.model.SidebarObject;

class GroupTitleCallback implements ModelSuccessListener {
    final RemoveMemberCallback removeMemberCallback;

    GroupTitleCallback(RemoveMemberCallback removeMemberCallback) {
        this.removeMemberCallback = removeMemberCallback;
    }

    @Override
    public void onSuccess(SidebarObject model) {
        // The model is cast to Group, so a model of another type would throw ClassCastException.
        onSuccess((Group)model);
    }

    public void onSuccess(Group group) {
        // displayName is given the current user's id, so the title can depend on who is viewing;
        // the stored title and the header are updated together.
        removeMemberCallback.activity.title = group.displayName(AppConfig.getInstance().getUser().id);
        removeMemberCallback.activity.setHeaderTitle(removeMemberCallback.activity.title);
    }
}
