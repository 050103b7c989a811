/*
 * Forwards a click on the view to the member list activity, which does the group name edit itself;
 * the activity reference is the only state held.
 */
package com.telvovia.android.sidebar.ui.group;

import android.view.View;

class EditGroupNameClickListener implements View.OnClickListener {
    final MemberListActivity memberListActivity;

    EditGroupNameClickListener(MemberListActivity memberListActivity) {
        this.memberListActivity = memberListActivity;
    }

    @Override
    public void onClick(View view) {
        memberListActivity.editGroupName();
    }
}
