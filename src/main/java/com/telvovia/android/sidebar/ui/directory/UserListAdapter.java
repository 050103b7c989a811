/*
 * Feeds a filterable list of organization members, held as invitations, into a ListView; sentinel
 * items "more" and "search" become a more-row and a search field. Member rows show an avatar,
 * name, optional title and an admin label. Tapping your own row opens profile editing, and tapping
 * another row opens a one-on-one conversation. An organization admin can long-press another user's
 * row for a popup menu. That menu and its confirm dialog lead back into changeAdmin and
 * deleteFromCompany, which send update or delete requests through Application with callbacks from
 * this package.
 */
package com.telvovia.android.sidebar.ui.directory;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.widget.PopupMenu;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telvovia.android.sidebar.AppConfig;
import com.telvovia.android.sidebar.Application;
import com.telvovia.android.sidebar.R;
import com.telvovia.android.sidebar.model.Invitation;
import com.telvovia.android.sidebar.model.Organization;
import com.telvovia.android.sidebar.model.SidebarObject;
import com.telvovia.android.sidebar.ui.AvatarImageView;
import com.telvovia.android.sidebar.ui.FilterView;
import com.telvovia.android.sidebar.ui.FilterableAdapter;
import com.telvovia.android.sidebar.ui.RelativeLayoutWithNotify;
import com.telvovia.android.sidebar.ui.user.InfoActivity;

import java.util.ArrayList;

public class UserListAdapter extends FilterableAdapter<Invitation> {

    public static final int USER_ORGANIZATION_MEMBERSHIP_ITEM_TYPE = 0;
    public static final int MORE_ITEM_TYPE = 1;
    public static final int SEARCH_ITEM_TYPE = 2;

    /**
     * The current user's id, read once at construction; it selects the own-row behaviour and is
     * read by UserSortComparator.
     */
    String ourId;
    final UserListActivity activity;

    public UserListAdapter(UserListActivity activity, ArrayList<Invitation> values) {
        super(activity, R.layout.directory_user_list_entry, values);

        this.activity = activity;
        ourId = AppConfig.getInstance().getUser().id;
    }

    @Override
    public int getItemViewType(int position) {
        SidebarObject model = getItem(position);
        // Sentinel ids select the more row (1) and the search row (2); every other invitation is a
        // member row (0).
        return TextUtils.equals(model.id, "more") ? MORE_ITEM_TYPE :
                TextUtils.equals(model.id, "search") ? SEARCH_ITEM_TYPE :
                        USER_ORGANIZATION_MEMBERSHIP_ITEM_TYPE;
    }

    @Override
    public int getViewTypeCount() {
        // Must match the three type constants, which stay within 0 to 2.
        return 3;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;

        int type = getItemViewType(position);
        int currentViewType = -1;
        // -1 never matches a real type, so a new or untagged view is always inflated fresh.
        if (convertView != null && convertView.getTag() != null) {
            // The type is kept under the layout id key, so a recycled view is reused only for the
            // same item type.
            currentViewType = (Integer) convertView.getTag(R.layout.directory_user_list_entry);
        }

        if (currentViewType != type) {
            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            switch (type) {
                case MORE_ITEM_TYPE:
                    view = inflater.inflate(R.layout.list_more_entry, parent, false);
                    break;
                case SEARCH_ITEM_TYPE:
                    FilterView filterView = (FilterView)inflater.inflate(R.layout.list_search_entry, parent, false);
                    // Filter input from the search row goes to the activity.
                    filterView.setListener(activity);
                    view = filterView;
                    break;
                case USER_ORGANIZATION_MEMBERSHIP_ITEM_TYPE:
                    view = inflater.inflate(R.layout.directory_user_list_entry, parent, false);
                    break;
                default:
                    view = convertView;
                    break;
            }

            if (view != null) {
                view.setTag(R.layout.directory_user_list_entry, type);
            }
        } else {
            view = convertView;
        }

        if (type == USER_ORGANIZATION_MEMBERSHIP_ITEM_TYPE) {
            Invitation invitation = getItem(position);
            // Only member rows are registered with the base adapter and filled.
            rememberView((RelativeLayoutWithNotify) view, invitation);
            fillView((RelativeLayoutWithNotify) view, invitation);
        }

        return view;
    }

    public void fillView(final RelativeLayoutWithNotify view, final Invitation invitation) {
        // Returns without filling anything when there is no row view.
        if (view == null) {
            return;
        }

        AvatarImageView avatarUserView = (AvatarImageView) view.findViewById(R.id.directory_user_list_entry_icon);
        // The avatar is cleared when the profile says there is none or the 150x150 thumbnail
        // string is empty. Clearing it matters for recycled rows that showed another user's
        // picture.
        if (!invitation.user.profile.hasAvatar || invitation.user.avatar.thumb150x150.isEmpty()) {
            avatarUserView.setImage(null);
        } else {
            avatarUserView.setImage(invitation.user.avatar.thumb150x150);
        }
        TextView nameView = (TextView) view.findViewById(R.id.directory_user_list_entry_name);
        String displayName = invitation.user.displayName();
        // The display name also serves as the accessibility description of the whole row.
        view.setContentDescription(displayName);
        nameView.setText(displayName);

        TextView titleView = (TextView) view.findViewById(R.id.directory_user_list_entry_title);
        if (invitation.profile.title.isEmpty()) {
            // GONE, rather than empty text, removes the title's space when the title is empty.
            titleView.setVisibility(View.GONE);
        } else {
            titleView.setText(invitation.profile.title);
            titleView.setVisibility(View.VISIBLE);
        }

        TextView admin = (TextView) view.findViewById(R.id.directory_user_list_admin);
        if (invitation.permissions.admin) {
            admin.setText(R.string.directory_user_list_admin);
        } else {
            // Clearing the text resets rows recycled from an admin entry.
            admin.setText("");
        }

        if (ourId.equals(invitation.user.id)) {
            // A new listener is set on each bind because rows are recycled between users.
            view.setOnClickListener(new UserInfoClickListener(this));
        } else {
            view.setOnClickListener(new UserMessageClickListener(this, invitation));

            // Only organization admins get the context menu on other users
            Organization organization = AppConfig.getInstance().getOrganization();
            if (organization != null && organization.organizationMembership != null &&
                organization.organizationMembership.permissions != null &&
                    organization.organizationMembership.permissions.admin) {
                view.setLongClickable(true);
                view.setOnLongClickListener(new UserLongClickListener(this, view, invitation));
            } else {
                // Resets recycled rows that may have been long-clickable for an admin.
                view.setLongClickable(false);
            }
        }
    }

    public void startInfoEdit() {
        // Starts InfoActivity without finishing the directory, so Back returns here.
        activity.startActivity(new Intent(activity, InfoActivity.class));
    }

    final void popContextMenu(RelativeLayoutWithNotify view, Invitation invitation) {
        // The row view anchors the popup.
        PopupMenu menu = new PopupMenu(activity, view);

        menu.setOnMenuItemClickListener(new UserContextMenuListener(this, invitation));
        menu.inflate(R.menu.directory_user_list_user_context);

        boolean isAdmin = invitation.permissions.admin;
        // Item positions come from the menu resource. The first item is shown only for non-admins
        // and the second only for admins, so exactly one admin toggle is visible.
        menu.getMenu().getItem(0).setVisible(!isAdmin);
        menu.getMenu().getItem(1).setVisible(isAdmin);
        menu.show();
    }

    final void changeAdmin(Invitation invitation, boolean isAdmin) {
        // The flag changes on the shared invitation before the request goes out, so the next bind
        // shows the new admin label.
        invitation.permissions.admin = isAdmin;
        Application.getInstance().uiUpdateNow(invitation, activity, new AdminChangeCallback(this));
    }

    final void deleteFromCompany(final Invitation invitation) {
        // Nothing is sent until the user confirms. The positive button runs
        // RemoveFromCompanyListener, and the null negative listener just closes the dialog.
        AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
        dialog.setTitle(R.string.group_member_list_remove_from_company_confirm_title);
        dialog.setMessage(R.string.group_member_list_remove_from_company_confirm_text);
        dialog.setPositiveButton(R.string.global_remove, new RemoveFromCompanyListener(this, invitation));
        dialog.setNegativeButton(R.string.global_nevermind, null);
        dialog.show();
    }

    @Override
    public void sort() {
        // Applies the name order first, then lets the base class run its own sort step.
        sort(new UserSortComparator(this));
        super.sort();
    }
}
