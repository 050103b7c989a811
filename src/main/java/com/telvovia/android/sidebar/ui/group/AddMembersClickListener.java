/*
 * Forwards a click on the add-members view to MemberListActivity.addMembers, using the activity it
 * was constructed with.
 */
package com.telvovia.android.sidebar.ui.group;

import android.view.View;

class AddMembersClickListener implements View.OnClickListener {
    final MemberListActivity activity;

    AddMembersClickListener(MemberListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.addMembers();
    }
}
