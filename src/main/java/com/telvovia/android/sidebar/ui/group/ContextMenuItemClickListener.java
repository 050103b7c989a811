/*
 * Maps the member popup's choices onto MemberListAdapter actions for the member the popup was
 * opened on. Leave group and remove from group share deleteMember, which picks its dialog wording
 * by whether that member is the current user.
 */
package com.telvovia.android.sidebar.ui.group;

import android.widget.PopupMenu;
import android.view.MenuItem;

import com.telvovia.android.sidebar.R;
import com.telvovia.android.sidebar.model.GroupInvite;

class ContextMenuItemClickListener implements PopupMenu.OnMenuItemClickListener {
	private final GroupInvite groupUser;
	final private MemberListAdapter memberListAdapter;

	ContextMenuItemClickListener(MemberListAdapter memberListAdapter, GroupInvite groupUser) {
		this.memberListAdapter = memberListAdapter;
		this.groupUser = groupUser;
	}

	@Override
	public boolean onMenuItemClick(MenuItem item) {
		// context menu for group user
		switch(item.getItemId()) {
			case R.id.group_member_list_menu_make_admin:
				memberListAdapter.changeAdmin(groupUser, true);
				break;
			case R.id.group_member_list_menu_remove_admin:
				memberListAdapter.changeAdmin(groupUser, false);
				break;
			case R.id.group_member_list_menu_leave_group:
			case R.id.group_member_list_menu_remove_from_group:
				memberListAdapter.deleteMember(groupUser);
				break;
			case R.id.group_member_list_menu_remove_from_company:
				memberListAdapter.deleteFromCompany(groupUser);
				break;
		}
		// Returning false reports the click as not consumed; the matching action has already been
		// started above.
		return false;
	}
}
