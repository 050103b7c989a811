/*
 * Runs the directory screen: an expandable list with people, groups and device contacts sections,
 * plus a search field that filters all sections together. Contacts are read from the device once
 * in onCreate. People and groups come from the sync client, which is subscribed in onStart and
 * released in onStop and delivers batches to the CollectionListener methods; each of these updates
 * the adapters and re-sorts them. A "more" entry stays in the people section until the load state
 * reports loaded. Creating a group opens a naming screen and, on success, this screen returns that
 * result and closes.
 */
package com.telvovia.android.sidebar.ui.directory;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageButton;

import com.telvovia.android.sidebar.AppConfig;
import com.telvovia.android.sidebar.Application;
import com.telvovia.android.sidebar.R;
import com.telvovia.android.sidebar.api.ApiError;
import com.telvovia.android.sidebar.api.CollectionListener;
import com.telvovia.android.sidebar.api.LoadState;
import com.telvovia.android.sidebar.api.SyncClient;
import com.telvovia.android.sidebar.api.TrackingHandler;
import com.telvovia.android.sidebar.api.request.FilterGroupList;
import com.telvovia.android.sidebar.api.request.FilterOrganizationUserList;
import com.telvovia.android.sidebar.model.Group;
import com.telvovia.android.sidebar.model.Invitation;
import com.telvovia.android.sidebar.model.MessageStatus;
import com.telvovia.android.sidebar.model.SidebarObject;
import com.telvovia.android.sidebar.ui.BaseHeaderActivity;
import com.telvovia.android.sidebar.ui.ExpandableSectionAdapter;
import com.telvovia.android.sidebar.ui.FilterListener;
import com.telvovia.android.sidebar.ui.FilterTextWatcher;
import com.telvovia.android.sidebar.ui.group.NewGroupNameActivity;
import com.telvovia.android.sidebar.util.ContactsHelper;

import java.util.ArrayList;
import java.util.List;

public class UserListActivity extends BaseHeaderActivity implements CollectionListener<SidebarObject>, FilterListener {

  private final static String TAG = "UserListActivity";

  private String ourId;
  private String organizationId;

  private UserListAdapter userAdapter;
  private GroupListAdapter groupAdapter;
  private Invitation moreUserOrganizationMembership;
  private ExpandableSectionAdapter arraysAdapter;

  /**
   * Package-private so ClearFilterClickListener can empty it.
   */
  EditText filterTextView;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.directory_user_list);
    noHeaderButton();
    dialogStyleHeader(R.string.directory_user_list_title);
    setBackAnim(R.anim.stay_steady, R.anim.slide_down_to_bottom);

    AppConfig config = AppConfig.getInstance();
    ourId = config.getUser().id;
    // Without an organization the user filter is still built, using the id "badOrg".
    organizationId = config.getOrganization() != null ? config.getOrganization().id : "badOrg";

    userAdapter = new UserListAdapter(this, new ArrayList<Invitation>());
    groupAdapter = new GroupListAdapter(this, new ArrayList<Group>());
    ContactListAdapter contactAdapter = new ContactListAdapter(this, new ArrayList<Invitation>());
    arraysAdapter = new ExpandableSectionAdapter(this, 
      getString(R.string.directory_user_list_people), userAdapter, 
      getString(R.string.directory_user_list_groups), groupAdapter, 
      getString(R.string.directory_user_list_contacts), contactAdapter);

    ExpandableListView groupsAndUsers = (ExpandableListView)findViewById(android.R.id.list);
    groupsAndUsers.setGroupIndicator(null);
    groupsAndUsers.setAdapter(arraysAdapter);
    // Sections are expanded by index in the order given to the adapter: 0 people, 1 groups, 2
    // contacts.
    groupsAndUsers.expandGroup(0);
    groupsAndUsers.expandGroup(1);
    groupsAndUsers.expandGroup(2);

    // The "more" entry goes into the people section now and is taken out in onLoadState once
    // loading finishes; its id and full name are set directly on the new Invitation.
    moreUserOrganizationMembership = new Invitation();
    moreUserOrganizationMembership.id = "more";
    moreUserOrganizationMembership.user.profile.fullName = "zzzzzzzzzzzz";
    moreUserOrganizationMembership.operationStatus = MessageStatus.OTHER;
    userAdapter.add(moreUserOrganizationMembership);

    // Local contacts are read synchronously on the UI thread, between startWait and endWait, and
    // are sorted once after all of them are added.
    Application.getInstance().startWait(this);
    for (Invitation invitation : ContactsHelper.readLocalContacts(this))
      contactAdapter.add(invitation);
    contactAdapter.sort();
    Application.getInstance().endWait();

    Button newGroup = (Button)findViewById(R.id.directory_user_list_new_group);
    newGroup.setOnClickListener(new CreateGroupClickListener(this));

    filterTextView = (EditText)findViewById(R.id.list_search_entry_text);
    filterTextView.addTextChangedListener(new FilterTextWatcher(this));

    ImageButton eraseFilter = (ImageButton)findViewById(R.id.list_search_entry_erase);
    eraseFilter.setOnClickListener(new ClearFilterClickListener(this));
  }

  @Override
  protected void onStart() {
    super.onStart();

    SyncClient collections = SyncClient.getInstance();

    FilterOrganizationUserList userFilter = new FilterOrganizationUserList(organizationId);
    collections.holdSubscription(userFilter, true);
    // The lists from getAllItems are passed along with this activity as listener; its callbacks
    // then add, update and remove items through the adapters.
    collections.getAndListen(userFilter, userAdapter.getAllItems(), this);

    FilterGroupList groupFilter = new FilterGroupList();
    collections.holdSubscription(groupFilter, true);
    collections.getAndListen(groupFilter, groupAdapter.getAllItems(), this);
  }

  @Override
  protected void onStop() {

    SyncClient collections = SyncClient.getInstance();
    // Unregisters this activity from the sync client before the base class stops.
    collections.stopListening(this);

    super.onStop();
  }

  @Override
  protected void onResume() {
    super.onResume();
    TrackingHandler.getInstance().trackEvent("ViewDirectoryUserList");
  }

  final void createGroup() {
    startActivityForResult(new Intent(this, NewGroupNameActivity.class), REQUEST_CREATE_GROUP);
    overridePendingTransition(R.anim.enter, R.anim.exit);
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Any other result, including a cancelled group creation, leaves this screen open.
    if (resultCode == RESULT_OK && requestCode == REQUEST_CREATE_GROUP) {
      // The naming screen's data is copied into this screen's own OK result before it finishes
      // with a zoom-out exit animation.
      setResult(RESULT_OK, new Intent(data));
      finish();
      overridePendingTransition(R.anim.stay_steady, R.anim.unzoom_to_up_right);
    }
  }

  // CollectionListener

  @Override
  public void onCreate(List<SidebarObject> allBatch) {

    // The adapters are built in onCreate(Bundle); a batch that arrives while they are null is
    // dropped.
    if (userAdapter == null || groupAdapter == null)
      return;

    for (SidebarObject obj : allBatch) {
      if (obj instanceof Invitation) {
        Invitation invitation = (Invitation)obj;
        // Invitations for our own user are left out; one with no user is still listed.
        if (invitation.user == null || !invitation.user.id.equals(ourId))
          userAdapter.add(invitation);
      }
      else if (obj instanceof Group) {
        Group group = (Group)obj;
        // Only groups of TYPE_GROUP are listed on creation; updates below apply to any group already
        // present.
        if (group.type == Group.TYPE_GROUP)
          groupAdapter.add(group);
      }
    }

    // Both adapters are re-sorted after every batch, even if it touched only one.
    userAdapter.sort();
    groupAdapter.sort();
  }

  @Override
  public void onUpdate(List<SidebarObject> changedBatch) {

    if (userAdapter == null || groupAdapter == null)
      return;

    for (SidebarObject obj : changedBatch) {
      if (obj instanceof Invitation) {
        Invitation invitation = (Invitation)obj;
        // The same own-user rule as on creation keeps our entry out on updates.
        if (invitation.user == null || !invitation.user.id.equals(ourId))
          userAdapter.update(invitation);
      }
      else if (obj instanceof Group)
        groupAdapter.update((Group)obj);
    }

    userAdapter.sort();
    groupAdapter.sort();
  }

  @Override
  public void onDelete(List<SidebarObject> deletedBatch) {

    if (userAdapter == null || groupAdapter == null)
      return;

    for (SidebarObject obj : deletedBatch) {
      // Unlike creation and update, deletions are not checked against our own id.
      if (obj instanceof Invitation)
        userAdapter.remove((Invitation)obj);
      else if (obj instanceof Group)
        groupAdapter.remove((Group)obj);
    }

    userAdapter.sort();
    groupAdapter.sort();
  }

  @Override
  public void onIdChange(SidebarObject obj, String oldId) {

  }

  @Override
  public void onServer(boolean active, ApiError error) {
    // Only the active flag reaches the toast; the error is not shown.
    Application.getInstance().networkToast(this, active);
  }

  @Override
  public void onLoadState(LoadState state) {
    // Both LOADED and FULLY_LOADED remove the "more" entry; other states leave it.
    if (state == LoadState.LOADED || state == LoadState.FULLY_LOADED)
      userAdapter.remove(moreUserOrganizationMembership);
  }

  @Override
  public void newFilter(CharSequence newFilter) {
    // One filter string is applied to all three sections through the expandable adapter.
    arraysAdapter.filter(newFilter);
  }
}
