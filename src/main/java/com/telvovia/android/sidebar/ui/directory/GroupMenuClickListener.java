/*
 * Handles the group popup menu, where only the hide item is acted on. That item builds a
 * GroupInvite naming this group and the signed-in user with visible set to false, then submits it
 * through the application's uiUpdateNow with a HideGroupCallback.
 */
package com.telvovia.android.sidebar.ui.directory;

import android.view.MenuItem;

import com.telvovia.android.sidebar.AppConfig;
import com.telvovia.android.sidebar.Application;
import com.telvovia.android.sidebar.R;
import com.telvovia.android.sidebar.model.Group;
import com.telvovia.android.sidebar.model.GroupInvite;

class GroupMenuClickListener implements android.widget.PopupMenu.OnMenuItemClickListener {

    final GroupListFragment fragment;
    private final Group group;

    GroupMenuClickListener(GroupListFragment fragment, Group group) {
        this.fragment = fragment;
        this.group = group;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        boolean handled = false;
        if (item.getItemId() == R.id.directory_group_list_hide) {

            GroupInvite invite = new GroupInvite();
            invite.group = group.id;
            invite.user.id = AppConfig.getInstance().getUser().id;
            // Only the group id, the current user's id and the visibility flag are set on the
            // invite before it is sent.
            invite.visible = false;

            Application.getInstance().uiUpdateNow(invite, fragment.getActivity(), new HideGroupCallback(this));
            handled = true;
        }
        // Any other menu item returns false, leaving it to the popup's default handling.
        return handled;
    }
}
