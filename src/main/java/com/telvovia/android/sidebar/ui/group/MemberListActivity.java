/*
 * Shows the members of one group and keeps that list in step with the sync client. The
 * subscription starts in onStart and stops in onStop, and the collection callbacks add, update or
 * remove rows in the adapter. Each batch re-reads our own invite's admin flag, which then shows or
 * hides the admin controls and a delete-group row. Admins can rename the group, pick new members
 * through NewGroupActivity, remove members or delete the whole group.
 */
package com.telvovia.android.sidebar.ui.group;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.telvovia.android.sidebar.AppConfig;
import com.telvovia.android.sidebar.Application;
import com.telvovia.android.sidebar.R;
import com.telvovia.android.sidebar.api.ApiError;
import com.telvovia.android.sidebar.api.CollectionListener;
import com.telvovia.android.sidebar.api.LoadState;
import com.telvovia.android.sidebar.api.SyncClient;
import com.telvovia.android.sidebar.api.TrackingHandler;
import com.telvovia.android.sidebar.api.request.FilterGroupUserList;
import com.telvovia.android.sidebar.model.Group;
import com.telvovia.android.sidebar.model.GroupInvite;
import com.telvovia.android.sidebar.model.MessageStatus;
import com.telvovia.android.sidebar.ui.BaseHeaderActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MemberListActivity extends BaseHeaderActivity implements CollectionListener<GroupInvite> {

    private static final String MORE_USER_ID = "more user";
    private static final String DELETE_GROUP_USER_ID = "more user";
    public static final String DELETE_GROUP_ID = "delete group";

    /**
     * Placeholder row shown while the list loads; onLoadState removes it once loading reaches
     * LOADED or FULLY_LOADED.
     */
    private GroupInvite moreGroupUser;
    /**
     * Extra row for deleting the group; only enableAdminItems puts it in the adapter, and only for
     * admins.
     */
    private GroupInvite deleteGroupGroupUser;
    MemberListAdapter adapter;
    private Button addMembersButton;
    String ourId;
    String groupId;
    String name;
    String title;
    int groupType;
    /**
     * Stays false until a sync batch contains the invite whose user id equals ourId; that invite's
     * admin permission then sets it.
     */
    private boolean isAdmin = false;

    public boolean getIsAdmin(){
        return isAdmin;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.group_member_list);
        imageHeaderButton(R.drawable.button_edit_group_name, new EditGroupNameClickListener(MemberListActivity.this));
        setBackAnim(R.anim.enter_back, R.anim.exit_back);

        // Our own user id, compared against each synced invite to work out whether we are an
        // admin.
        ourId = AppConfig.getInstance().getUser().id;

        ListView memberList = (ListView) findViewById(android.R.id.list);
        // The adapter starts empty, and its item list is what onStart hands to the sync client
        // along with the filter.
        adapter = new MemberListAdapter(this, new ArrayList<GroupInvite>());
        memberList.setAdapter(adapter);

        // Built and added at once, before any sync data arrives, with status OTHER.
        moreGroupUser = new GroupInvite();
        moreGroupUser.id = "more";
        moreGroupUser.user.id = MORE_USER_ID;
        moreGroupUser.operationStatus = MessageStatus.OTHER;
        moreGroupUser.user.profile.fullName = "zzzzzzzzzz";
        adapter.add(moreGroupUser);

        // Built here but not added; enableAdminItems adds it after the first batch if we are an
        // admin.
        deleteGroupGroupUser = new GroupInvite();
        deleteGroupGroupUser.id = DELETE_GROUP_ID;
        deleteGroupGroupUser.user.id = DELETE_GROUP_USER_ID;
        deleteGroupGroupUser.operationStatus = MessageStatus.OTHER;
        // Its name is the "more" row's name with one extra letter.
        deleteGroupGroupUser.user.profile.fullName = moreGroupUser.user.profile.fullName + "z";

        registerForContextMenu(memberList);

        Intent i = getIntent();
        // groupId is used for the sync filter, the tracking event and every new invite; type falls
        // back to Group.TYPE_GROUP when absent.
        groupId = i.getStringExtra("groupId");
        groupType = i.getIntExtra("type", Group.TYPE_GROUP);
        name = i.getStringExtra("name");
        title = i.getStringExtra("title");
        setHeaderTitle(title);
        addMembersButton = (Button) findViewById(R.id.group_member_list_add_members);
        addMembersButton.setOnClickListener(new AddMembersClickListener(this));
    }

    @Override
    public void onBackPressed() {
        // Hands the current name and title back to the caller. Back animations are applied after
        // finish, using the values set in onCreate.
        Intent i = new Intent();
        i.putExtra("name", name);
        i.putExtra("title", title);
        setResult(RESULT_OK, i);
        finish();
        overridePendingTransition(enterBackAnim, exitBackAnim);
    }


    @Override
    public void onStart() {
        super.onStart();
        // A new subscription is made on every start, and onStop always ends it, so no callbacks
        // reach a stopped screen.
        FilterGroupUserList filterGroupUserList = new FilterGroupUserList(groupId);
        SyncClient.getInstance().getAndListen(filterGroupUserList, adapter.getAllItems(), this);
    }

    @Override
    public void onStop() {
        SyncClient.getInstance().stopListening(this);
        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();
        TrackingHandler.getInstance().trackEvent("ViewGroupMemberList", com.google.common.collect.ImmutableMap.of("group", groupId));
    }

    /**
     * Drops the delete-group row first, then re-adds it and sorts only when we are an admin, so a
     * non-admin never keeps it. It runs after every create or update batch.
     */
    private void enableAdminItems() {
        setHeadButtonShow(isAdmin);
        addMembersButton.setVisibility(isAdmin ? View.VISIBLE : View.GONE);

        adapter.remove(deleteGroupGroupUser);
        if (isAdmin) {
            if (!adapter.getAllItems().contains(deleteGroupGroupUser)) {
                adapter.add(deleteGroupGroupUser);
                adapter.sort();
            }
        } else {
            adapter.remove(deleteGroupGroupUser);
        }
    }

    /**
     * Opens a one-line dialog prefilled with the current name, with all the text selected on focus
     * and a Done key. Save and cancel are handled by their own listeners.
     */
    final void editGroupName() {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);

        alert.setTitle(R.string.group_member_list_edit_group_name_title);

        // Set an Edit TextView to get user input
        final EditText input = new EditText(this);
        input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
        input.setContentDescription(getString(R.string.group_member_list_optional_name));
        input.setSingleLine(true);
        input.setMaxLines(4);
        input.setSelectAllOnFocus(true);
        input.setHorizontallyScrolling(false);
        input.setImeOptions(EditorInfo.IME_ACTION_DONE);
        input.setText(name);

        alert.setView(input);

        alert.setPositiveButton(R.string.global_save, new RenameGroupClickListener(MemberListActivity.this, input));
        alert.setNegativeButton(R.string.global_cancel, new CancelRenameClickListener(MemberListActivity.this, input));

        AlertDialog dialog = alert.create();
        dialog.setOnShowListener(new ShowRenameDialogListener(MemberListActivity.this, input));

        dialog.show();
    }

    final void addMembers() {
        // Collects the user id of every row in the adapter, including any placeholder rows still
        // present, and passes them to the picker as "userIds".
        ArrayList<String> ids = new ArrayList<>();
        for (GroupInvite invite : (List<GroupInvite>) adapter.getAllItems()) {
            ids.add(invite.user.id);
        }
        Intent i = new Intent(this, NewGroupActivity.class);
        i.putExtra("justGetUsers", true);
        i.putStringArrayListExtra("userIds", ids);
        // The picker's answer comes back through onActivityResult under REQUEST_ADD_MEMBERS.
        startActivityForResult(i, REQUEST_ADD_MEMBERS);

        overridePendingTransition(R.anim.zoom_from_up_right, R.anim.stay_steady);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only acts on the picker's user list result. Any other code, including a cancel, changes
        // nothing.
        if (requestCode == REQUEST_ADD_MEMBERS && resultCode == NewGroupActivity.RESULT_USER_ID_LIST) {
            // The result may carry existing user ids, invited contacts as maps with name, phone
            // and countryCode, or both; either list may be null.
            ArrayList<String> ids = data.getStringArrayListExtra("userIds");
            @SuppressWarnings("unchecked")
            ArrayList<Map<String, String>> invited = (ArrayList<Map<String, String>>) data.getExtras().get("invitedUsers");
            // Invites are made only if at least one list has entries, and they all go in one
            // uiCreateNow call. For example, 2 ids and 1 contact give 3 invites.
            if ((ids != null && !ids.isEmpty()) || (invited != null && !invited.isEmpty())) {
                List<GroupInvite> invites = new ArrayList<>();
                if (ids != null) {
                    for (String userID : ids) {
                        invites.add(new GroupInvite(groupId, userID));
                    }
                }
                if (invited != null) {
                    for (Map<String, String> map : invited) {
                        invites.add(new GroupInvite(groupId, map.get("name"), map.get("phone"), map.get("countryCode")));
                    }
                }
                Application.getInstance().uiCreateNow(invites, this, new MembersAddedCallback(this));
            }
        }
    }

    public void removeUser(GroupInvite groupUser){
        // When only one member row is left and we are an admin, this asks to delete the whole
        // group instead of removing the last member; the admin's delete-group row isn't counted.
        if (adapter.getAllItems().size() - (adapter.getAllItems().contains(deleteGroupGroupUser) ? 1 : 0) == 1 && isAdmin) {
            // For example, an admin with rows {last member, delete-group row} gets 2 − 1 = 1, so
            // the group-delete confirmation opens instead.
            deleteGroup();
        } else {
            // Otherwise only this invite is deleted, and the callback is given the invite it
            // concerns.
            Application.getInstance().uiDeleteNow(groupUser, this, new RemoveMemberCallback(this, groupUser));
        }
    }
    /**
     * Asks for confirmation first: the positive button's listener carries out the deletion, and
     * cancel just closes the dialog.
     */
    public void deleteGroup() {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);

        alert.setTitle(R.string.group_member_list_delete_group_confirm_title);
        alert.setMessage(R.string.group_member_list_delete_group_confirm_text);
        alert.setPositiveButton(R.string.global_yes, new DeleteGroupClickListener(MemberListActivity.this));
        alert.setNegativeButton(R.string.global_cancel, null);
        alert.show();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Ends the subscription here as well as in onStop.
        SyncClient.getInstance().stopListening(this);
    }

    @Override
    public void onCreate(List<GroupInvite> items) {
        if (adapter != null) {
            for (GroupInvite invite : items) {
                if (invite.user.id.equals(ourId)) {
                    isAdmin = invite.permissions.admin;
                }
                adapter.add(invite);
            }
            enableAdminItems();
            adapter.sort();
        }
    }

    @Override
    public void onUpdate(List<GroupInvite> items) {
        if (adapter != null) {
            for (GroupInvite item : items) {
                if (item.user.id.equals(ourId)) {
                    isAdmin = item.permissions.admin;
                }
                adapter.update(item);
            }
            enableAdminItems();
        }
    }

    @Override
    public void onDelete(List<GroupInvite> items) {
        if (adapter != null) {
            for (GroupInvite item : items) {
                adapter.remove(item);
            }
            adapter.sort();
        }
    }

    @Override
    public void onIdChange(GroupInvite item, String recordID) {
        //do nothing
    }

    @Override
    public void onServer(boolean success, ApiError errors) {
        // Shows the app's network toast, chosen by whether the server call succeeded.
        Application.getInstance().networkToast(this, success);
    }

    @Override
    public void onLoadState(LoadState loadState) {
        // Any other load state leaves the "more" placeholder in place.
        if (loadState == LoadState.LOADED
                || loadState == LoadState.FULLY_LOADED) {
            adapter.remove(moreGroupUser);
        }
    }

}
