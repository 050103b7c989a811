/*
 * Backs the group member list with three kinds of rows: ordinary member rows, a "more" row and a
 * delete-group row, told apart by sentinel item ids. getView inflates the layout matching each
 * row's type and fills only member rows, where fillView sets avatar, name, last-seen or invited
 * time, admin tag and click handlers. The overflow icon goes through popContextMenu, whose item
 * handler calls back into changeAdmin, deleteMember or deleteFromCompany; both delete paths first
 * show a confirmation dialog. sort keeps the current user at the top.
 */
package com.telvovia.android.sidebar.ui.group;

import android.app.AlertDialog;
import android.content.Context;
import android.widget.PopupMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvovia.android.sidebar.AppConfig;
import com.telvovia.android.sidebar.Application;
import com.telvovia.android.sidebar.R;
import com.telvovia.android.sidebar.model.GroupInvite;
import com.telvovia.android.sidebar.model.Organization;
import com.telvovia.android.sidebar.model.SidebarObject;
import com.telvovia.android.sidebar.ui.AvatarImageView;
import com.telvovia.android.sidebar.ui.ItemAdapter;
import com.telvovia.android.sidebar.ui.RelativeLayoutWithNotify;
import com.telvovia.android.sidebar.util.DateFormatter;

import java.util.ArrayList;

public class MemberListAdapter extends ItemAdapter {
	
	/**
	 * Owning activity; listeners in this package reach it through this field to start chats,
	 * remove users or delete the group.
	 */
	final MemberListActivity activity;

	/**
	 * View type ids returned by getItemViewType; they must stay within 0 to getViewTypeCount() -
	 * 1, which is why the member type is 0 and the others are 1 and 2.
	 */
	final public static int MORE_ITEM_TYPE = 1;
	final public static int DELETE_GROUP_ITEM_TYPE = 2;
	final public static int GROUP_USER_ITEM_TYPE = 0;
	
	public MemberListAdapter(MemberListActivity activity, ArrayList items) {
		super(activity, R.layout.group_member_list_entry, items);
		this.activity = activity;
	}
	
	@Override
	public void fillView(RelativeLayoutWithNotify row, SidebarObject item) {
		fillView(row, (GroupInvite) item);
	}
	
	@Override
	public int getItemViewType(int position) {
		GroupInvite groupUser = (GroupInvite)getItem(position);
		// Sentinel rows are recognised only by their id, so the item's id must be non-null here or
		// this call throws.
		if (groupUser.id.equals("more")) {
			return MORE_ITEM_TYPE;
		} else if (groupUser.id.equals("delete group")) {
			return DELETE_GROUP_ITEM_TYPE;
		} else {
			return GROUP_USER_ITEM_TYPE;
		}
	}
	
	@Override
	public int getViewTypeCount() {
		// Must equal the number of distinct types above so the list keeps a separate recycling
		// pool per type and never hands a row inflated for one type to another.
		return 3;
	}
	
	@Override
	public View getView(int position, View row, ViewGroup parent) {
		// gets the view for the item at position
		int itemType = getItemViewType(position);
		// A recycled row already has its type's layout and, for the delete-group row, its button
		// listener, so inflation and that wiring happen only for new rows.
		if (row == null) {
			// inflate a new row if one does not exist
			LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			switch(itemType) {
				case GROUP_USER_ITEM_TYPE:
					row = inflater.inflate(R.layout.group_member_list_entry, parent, false);
					break;
				case MORE_ITEM_TYPE:
					row = inflater.inflate(R.layout.list_more_entry, parent, false);
					break;
				case DELETE_GROUP_ITEM_TYPE: {
					row = inflater.inflate(R.layout.group_member_list_delete_group, parent, false);
					Button deleteButton = (Button)row.findViewById(R.id.group_member_list_delete_group_delete);
					deleteButton.setOnClickListener(new DeleteGroupRowClickListener(this));
					break;
				}
			}
		}
		
		// Only member rows are registered with rememberView and filled; "more" and delete-group
		// rows show their layouts as inflated.
		if (itemType == GROUP_USER_ITEM_TYPE) {
			GroupInvite groupUser = (GroupInvite) getItem(position);
			rememberView((RelativeLayoutWithNotify) row, groupUser);
			fillView((RelativeLayoutWithNotify)row, groupUser);
		}
		return row;
	}
	
	public void fillView(RelativeLayoutWithNotify row, GroupInvite groupUser) {
		if (row != null) {
			// Current user's id, compared with each member to add the "me" suffix, decide menu
			// visibility and skip the chat listener.
			String userId = AppConfig.getInstance().getUser().id;
			AvatarImageView userIcon = (AvatarImageView) row.findViewById(R.id.group_member_list_entry_icon);
			// The avatar is shown only when the profile says it has one and the thumbnail string
			// is non-empty; otherwise null is passed, clearing any image left from a recycled row.
			if (groupUser.user.profile.hasAvatar && !groupUser.user.avatar.thumb150x150.isEmpty()) {
				userIcon.setImage(groupUser.user.avatar.thumb150x150);
			} else {
				userIcon.setImage(null);
			}
			
			TextView userTitle = (TextView) row.findViewById(R.id.group_member_list_entry_title);
			String userTitleString = groupUser.user.displayName();
			if (groupUser.user.id.equals(userId)) {
				userTitleString += " " + Application.getInstance().getResources().getString(R.string.directory_user_list_me);
			}
			userTitle.setText(userTitleString);
			
			TextView userJoined = (TextView) row.findViewById(R.id.group_member_list_entry_joined);
			// A zero timestamp means unset: last access wins over the invite time, so a member
			// with both set shows "last seen"; with both zero the text is cleared so a recycled
			// row shows nothing stale.
			if (groupUser.user.accessedAt != 0) {
				userJoined.setText(activity.getString(R.string.group_member_list_last_seen) + " " + DateFormatter.friendlyDate(groupUser.user.accessedAt));
			} else if (groupUser.invitedAt != 0) {
				userJoined.setText(activity.getString(R.string.group_member_list_invited) + " " + DateFormatter.friendlyDate(groupUser.invitedAt));
			} else {
				userJoined.setText("");
			}
			
			TextView userAdmin = (TextView) row.findViewById(R.id.group_member_list_admin);
			if (groupUser.permissions.admin) {
				userAdmin.setText(R.string.group_member_list_admin);
			} else {
				userAdmin.setText("");
			}
			
			ImageView contextMenu = (ImageView) row.findViewById(R.id.group_member_list_context_menu);
			if (activity.getIsAdmin() || groupUser.user.id.equals(userId)) {
				// users can only edit themselves, admins can edit everyone
				contextMenu.setVisibility(View.VISIBLE);
			} else {
				contextMenu.setVisibility(View.GONE);
			}
			// Rebuilt on every fill because a recycled row would otherwise still open the menu for
			// the member it showed before.
			contextMenu.setOnClickListener(new ContextMenuClickListener(this, contextMenu, groupUser));
			
			// No chat opens for your own row, so a recycled row drops another member's listener.
			if (!groupUser.user.id.equals(userId)) {
				row.setOnClickListener(new OpenChatClickListener(this, groupUser));
			} else {
				row.setOnClickListener(null);
			}
		}
	}

	void popContextMenu(ImageView attachedTo, final GroupInvite groupUser) {
		// The popup is created per tap; items are shown or hidden by position 0 to 4, so that
		// order must match the menu resource and the ids handled in ContextMenuItemClickListener.
		PopupMenu contextMenu = new PopupMenu(activity, attachedTo);
		contextMenu.setOnMenuItemClickListener(new ContextMenuItemClickListener(this, groupUser));
		contextMenu.inflate(R.menu.group_member_list_context);
		
		final boolean isMemberAdmin = groupUser.permissions.admin;
		final boolean isSelf = groupUser.user.id.equals(AppConfig.getInstance().getUser().id);
		final boolean weAreGroupAdmin = activity.getIsAdmin();
		final Organization organization = AppConfig.getInstance().getOrganization();
		final boolean weAreOrganizationAdmin = organization != null && organization.organizationMembership.permissions.admin;
		// Example: as group admin but not organization admin, opening another non-admin member
		// shows only make admin and remove from group; on our own row only leave group is shown,
		// whatever our rights.
		final boolean showMakeAdmin = weAreGroupAdmin && !isMemberAdmin && !isSelf;
		final boolean showRemoveAdmin = (weAreGroupAdmin && isMemberAdmin) && !isSelf;
		final boolean showLeaveGroup = isSelf;
		final boolean showRemoveFromGroup = weAreGroupAdmin && !isSelf;
		final boolean showRemoveFromCompany = weAreOrganizationAdmin && !isSelf;
		
		contextMenu.getMenu().getItem(0).setVisible(showMakeAdmin);
		contextMenu.getMenu().getItem(1).setVisible(showRemoveAdmin);
		contextMenu.getMenu().getItem(2).setVisible(showLeaveGroup);
		contextMenu.getMenu().getItem(3).setVisible(showRemoveFromGroup);
		contextMenu.getMenu().getItem(4).setVisible(showRemoveFromCompany);
		
		contextMenu.show();
	}
	
	void changeAdmin(GroupInvite groupUser, boolean makeAdmin) {
		// A fresh invite for the same group and user copies the old read and write flags, so the
		// update changes only the admin flag and marks the membership visible.
		GroupInvite invite = new GroupInvite(groupUser.group, groupUser.user.id);
		invite.visible = true;
		invite.permissions.admin = makeAdmin;
		invite.permissions.read = groupUser.permissions.read;
		invite.permissions.write = groupUser.permissions.write;
		Application.getInstance().uiUpdateNow(invite, activity, new ChangeAdminCallback(this));
	}
	
	void deleteMember(final GroupInvite groupUser) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
		// Leaving and removing share this dialog; only the wording and positive label differ, and
		// confirming always goes to RemoveUserClickListener, while the negative button has no
		// listener and just dismisses.
		final boolean isSelf = groupUser.user.id.equals(AppConfig.getInstance().getUser().id);
		if (isSelf) {
			dialog.setTitle(R.string.group_member_list_leave_confirm_title);
			dialog.setMessage(R.string.group_member_list_leave_confirm_text);
		} else {
			dialog.setTitle(R.string.group_member_list_remove_confirm_title);
			dialog.setMessage(R.string.group_member_list_remove_confirm_text);
		}
		dialog.setPositiveButton(isSelf ? R.string.global_leave : R.string.global_remove, new RemoveUserClickListener(this, groupUser));
		dialog.setNegativeButton(R.string.global_nevermind, null);
		dialog.show();
	}
	
	void deleteFromCompany(final GroupInvite groupUser) {
		// Removal from the organization is confirmed first; the request itself is sent only from
		// the positive button's DeleteFromCompanyClickListener.
		AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
		dialog.setTitle(R.string.group_member_list_remove_from_company_confirm_title);
		dialog.setMessage(R.string.group_member_list_remove_from_company_confirm_text);
		dialog.setPositiveButton(R.string.global_remove, new DeleteFromCompanyClickListener(this, groupUser));
		dialog.setNegativeButton(R.string.global_nevermind, null);
		dialog.show();
	}
	
	@Override
	public void sort() {
		String userId = AppConfig.getInstance().getUser().id;
		sort(new MemberComparator(this, userId));
	}
}
