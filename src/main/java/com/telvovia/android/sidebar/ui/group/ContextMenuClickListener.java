/*
 * Click handler for a member row's overflow icon; it keeps the icon and member bound when the row
 * was filled, and asks the adapter to open the popup anchored on that icon.
 */
package com.telvovia.android.sidebar.ui.group;

import android.view.View;
import android.widget.ImageView;

import com.telvovia.android.sidebar.model.GroupInvite;

class ContextMenuClickListener implements View.OnClickListener {
	final private MemberListAdapter memberListAdapter;
	private final ImageView contextMenu;
	private final GroupInvite groupUser;

	ContextMenuClickListener(MemberListAdapter memberListAdapter, ImageView contextMenu, GroupInvite groupUser) {
		this.memberListAdapter = memberListAdapter;
		this.contextMenu = contextMenu;
		this.groupUser = groupUser;
	}

	@Override
	public void onClick(View v) {
		memberListAdapter.popContextMenu(contextMenu, groupUser);
	}
}
