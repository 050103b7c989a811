/*
 * Maps the three admin context-menu items on a user row to adapter actions: grant admin, revoke
 * admin, or confirm removal from the company.
 */
package com.telvovia.android.sidebar.ui.directory;

import android.widget.PopupMenu;
import android.view.MenuItem;

import com.telvovia.android.sidebar.R;
import com.telvovia.android.sidebar.model.Invitation;

class UserContextMenuListener implements PopupMenu.OnMenuItemClickListener {

    final UserListAdapter adapter;
    private final Invitation invitation;

    UserContextMenuListener(UserListAdapter adapter, Invitation invitation) {
        this.adapter = adapter;
        this.invitation = invitation;
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        // Other item ids fall through with no action.
        switch (menuItem.getItemId()) {
        case R.id.directory_user_list_user_menu_make_admin:
            adapter.changeAdmin(invitation, true);
            break;
        case R.id.directory_user_list_user_menu_remove_admin:
            adapter.changeAdmin(invitation, false);
            break;
        case R.id.directory_user_list_user_menu_remove_from_company:
            adapter.deleteFromCompany(invitation);
            break;
        }
        // Returns false even for handled items, so Android treats the click as not consumed.
        return false;
    }
}
