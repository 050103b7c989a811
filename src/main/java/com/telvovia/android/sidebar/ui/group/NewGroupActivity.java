/*
 * Lets the user pick recipients from two sources: organization members delivered by a sync
 * subscription, and contacts read from the device. Text typed in the recipients view narrows both
 * lists by name. When justGetUsers is set, the picks are returned as user ids plus details of
 * invitees who have no account; otherwise a group is created under the passed name and its details
 * are returned. The original lists hold every entry, and filterEntries rebuilds the filtered lists
 * the adapter shows, so each change to an original list is followed by a filter pass.
 */
package com.telvovia.android.sidebar.ui.group;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ExpandableListView;

import com.telvovia.android.sidebar.AppConfig;
import com.telvovia.android.sidebar.Application;
import com.telvovia.android.sidebar.R;
import com.telvovia.android.sidebar.api.ApiError;
import com.telvovia.android.sidebar.api.CollectionListener;
import com.telvovia.android.sidebar.api.LoadState;
import com.telvovia.android.sidebar.api.SyncClient;
import com.telvovia.android.sidebar.api.TrackingHandler;
import com.telvovia.android.sidebar.api.request.FilterOrganizationUserList;
import com.telvovia.android.sidebar.model.Group;
import com.telvovia.android.sidebar.model.Invitation;
import com.telvovia.android.sidebar.ui.BaseHeaderActivity;
import com.telvovia.android.sidebar.util.ContactsHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class NewGroupActivity extends BaseHeaderActivity implements CollectionListener<Invitation> {
    /**
     * Ids of existing group members, read from the intent only when justGetUsers is true;
     * otherwise it stays null, and onCreate(List) reads it only behind that flag.
     */
    private ArrayList<String> userIds;
    private String organizationId;
    private String ourId;
    /**
     * Taken from the starting intent: true returns the selected users, false creates a new group.
     */
    private boolean justGetUsers;
    /**
     * onCreate replaces this with the intent's name extra, which is null when the caller did not
     * put one.
     */
    private String name = "";

    private NewContactListener adapterCallback = new NewContactAddedHandler(this);

    /**
     * Equals Activity.RESULT_FIRST_USER, so it differs from RESULT_OK (-1) and RESULT_CANCELED (0)
     * and tells the caller a member list came back.
     */
    public static final int RESULT_USER_ID_LIST = 1;

    /**
     * Organization members minus our own user and, when adding to a group, minus existing members;
     * this same list is also handed to getAndListen in onStart.
     */
    private List<Invitation> originalOrganizationEntries;
    /**
     * The filtered lists are the same instances passed to the adapter, so they are cleared and
     * refilled in place and never replaced.
     */
    private List<Invitation> filteredOrganizationEntries;

    /**
     * Device contacts, filled once in onCreate and changed afterwards only through filtering into
     * filteredLocalEntries.
     */
    private List<Invitation> originalLocalEntries;
    private List<Invitation> filteredLocalEntries;

    ContactListAdapter adapter;
    ExpandableListView expandableListView;
    RecipientsView recipientsView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.group_new_group);

        Intent intent = getIntent();
        justGetUsers = intent.getBooleanExtra("justGetUsers", false);
        name = intent.getStringExtra("name");

        // The mode decides the header button's label and its click listener.
        if (justGetUsers) {
            textHeaderButton(R.string.group_new_group_add_to_group, new DoneClickListener(this));
        } else {
            textHeaderButton(R.string.group_new_group_create_group, new DoneButtonClickListener(this));
        }

        setBackAnim(R.anim.stay_steady, R.anim.unzoom_to_up_right);
        AppConfig appConfig = AppConfig.getInstance();
        ourId = appConfig.getUser().id;
        // Without an organization a placeholder id is set, so onStart still sends a member
        // request.
        if (appConfig.getOrganization() == null) {
            organizationId = "badOrg";
        } else {
            organizationId = appConfig.getOrganization().id;
        }

        filteredOrganizationEntries = new ArrayList<Invitation>();
        originalOrganizationEntries = new ArrayList<Invitation>();

        originalLocalEntries = new ArrayList<Invitation>();
        filteredLocalEntries = new ArrayList<Invitation>();

        expandableListView = (ExpandableListView) findViewById(android.R.id.list);
        adapter = new ContactListAdapter(this, filteredOrganizationEntries, filteredLocalEntries);
        adapter.setCallback(adapterCallback);

        // A null indicator removes the default expand arrow from the group headers.
        expandableListView.setGroupIndicator(null);
        expandableListView.setAdapter(adapter);
        expandableListView.setOnScrollListener(new ScrollHideKeyboardListener(this));

        if (justGetUsers) {
            userIds = intent.getStringArrayListExtra("userIds");
            setHeaderTitle(R.string.group_new_group_select_title);
        } else {
            setHeaderTitle(name);
        }

        recipientsView = (RecipientsView) findViewById(R.id.group_new_group_recipients);
        recipientsView.setPrefix(getString(justGetUsers ? R.string.group_new_group_add : R.string.group_new_group_to));
        recipientsView.addTextWatcher(new RecipientsTextWatcher(this));
        recipientsView.setOnObjectChangeListener(new RecipientsChangeListener(this));

        // readLocalContacts returns its list directly, so the contacts are read inside onCreate
        // between startWait and endWait.
        Application.getInstance().startWait(this);
        List localEntries = ContactsHelper.readLocalContacts(this);
        originalLocalEntries.addAll(localEntries);
        // The first filter pass fills the adapter's lists before the two groups are expanded.
        filterEntries();

        expandableListView.expandGroup(0);
        expandableListView.expandGroup(1);
        Application.getInstance().endWait();

        // No recipient is chosen yet at this point, so this starts the header button disabled.
        enableDone();
    }

    @Override
    public void onStart() {
        super.onStart();
        if (organizationId != null) {
            FilterOrganizationUserList req = new FilterOrganizationUserList(this.organizationId);
            SyncClient syncClient = SyncClient.getInstance();
            syncClient.holdSubscription(req, true);

            // This activity is the CollectionListener, so member changes come back through
            // onCreate, onUpdate and onDelete below; onStop removes it, and each onStart registers
            // it again.
            syncClient.getAndListen(req, originalOrganizationEntries, this);
        }
    }

    @Override
    public void onStop() {
        SyncClient syncClient = SyncClient.getInstance();
        // stopListening also runs in onDestroy, so the listener is dropped at whichever of the two
        // comes first.
        syncClient.stopListening(this);
        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (justGetUsers) {
            TrackingHandler.getInstance().trackEvent("ViewGroupAddMembers");
        } else {
            TrackingHandler.getInstance().trackEvent("ViewGroupNewGroup");
        }
    }


    /*
    *  These are the header click listeners
     */
    final void done() {
        // Called from the header button; the mode flag chooses between returning user ids and
        // creating a group.
        if (justGetUsers) {
            addUsers();
        } else {
            createGroup();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        SyncClient syncClient = SyncClient.getInstance();
        syncClient.stopListening(this);
    }

    /**
     * Keeps the recipients view and the header button in step with a row's selection. On deselect,
     * an object is removed only if it is present, and enableDone then recomputes the button state.
     */
    public void changeMembershipSelectedStatus(boolean selected, Invitation member) {
        if (selected) {
            recipientsView.addObject(member, true);
        } else {
            if (recipientsView.getObjects().contains(member)) {
                recipientsView.removeObject(member);
            }
        }

        enableDone();
    }

    /**
     * Selection is not stored separately; it is read from the recipients view and relies on
     * Invitation equality.
     */
    public boolean isMembershipSelected(Invitation member) {
        return recipientsView.getObjects().contains(member);
    }

    private void createGroup() {
        // The group is named from the name extra; the result arrives through GroupCreatedCallback,
        // which is given this activity.
        Group newGroup = new Group(name, Group.TYPE_GROUP);
        Application.getInstance().uiCreateNow(newGroup, this, new GroupCreatedCallback(this));
    }

    final void returnGroup(Group group) {
        Intent success = new Intent();
        success.putExtra("groupId", group.id);
        success.putExtra("type", group.type);
        success.putExtra("isAdmin", true);
        // title is the group's display name as seen by our user id, while name is the raw text
        // entered on the earlier screen.
        success.putExtra("title", group.displayName(ourId));
        success.putExtra("name", name);
        setResult(RESULT_OK, success);

        finish();
        // Overriding the transition right after finish() swaps the default close animation for
        // this one.
        overridePendingTransition(R.anim.stay_steady, R.anim.unzoom_to_up_right);
    }

    /**
     * Splits the recipients into accounts and invitees. A recipient whose user has an id adds that
     * id; otherwise its name, phone and country code go into a map. Example: three recipients, two
     * of them with ids, give a userIds list of size 2 and one map in invitedUsers.
     */
    private void addUsers() {
        // Add to this group
        ArrayList<String> userIds = new ArrayList<String>();
        ArrayList unloggedUsers = new ArrayList();
        for (Object existingRecipient : recipientsView.getObjects()) {
            Invitation invite = (Invitation) existingRecipient;
            if (invite.user.id != null) {
                userIds.add(invite.user.id);
            } else {
                // ImmutableMap.of throws NullPointerException for a null value, so every invitee
                // here needs a display name, a phone and a country code.
                Map<String, String> mapUser = com.google.common.collect.ImmutableMap.of(
                        "name", invite.user.displayName(),
                        "phone", invite.phone,
                        "countryCode", invite.countryCode
                );
                unloggedUsers.add(mapUser);
            }
        }

        Intent success = new Intent();
        success.putStringArrayListExtra("userIds", userIds);
        // The ArrayList of Guava ImmutableMaps goes in as a Serializable extra, since both types
        // are serializable.
        success.putExtra("invitedUsers",unloggedUsers);
        setResult(RESULT_USER_ID_LIST, success);

        finish();
        overridePendingTransition(R.anim.stay_steady, R.anim.unzoom_to_up_right);
    }

    @Override
    public void onCreate(List<Invitation> items) {
        if (adapter != null) {
            for (Invitation invitation : items) {
                // Don't list ourselves or entries we already have
                if (!invitation.user.id.equals(ourId) && !(justGetUsers && userIds.contains(invitation.user.id))) {
                    originalOrganizationEntries.add(invitation);
                }
            }
            filterEntries();
        }
    }

    @Override
    public void onUpdate(List<Invitation> items) {
        if (adapter != null) {
            for (Invitation updated : items) {
                for (Invitation existing : originalOrganizationEntries) {
                    if (existing.id.equals(updated.id)) {
                        originalOrganizationEntries.remove(existing);
                        originalOrganizationEntries.add(updated);
                        // Leaving the loop straight after the remove and add means the iterator is
                        // never advanced over the changed list, which avoids
                        // ConcurrentModificationException.
                        break;
                    }
                }

                for (Object object : recipientsView.getObjects()) {
                    Invitation recipient = (Invitation) object;
                    if (recipient.id != null && recipient.id.equals(updated.id)) {
                        recipientsView.removeObject(object);
                        // The updated invitation takes the place of the stale token, so the
                        // recipients view does not keep old data.
                        recipientsView.addObject(updated, false);
                        break;
                    }
                }
            }
            filterEntries();
        }
    }

    @Override
    public void onDelete(List<Invitation> items) {
        // Deleted ids are collected first, and matching entries are gathered into toDelete.
        // Removal from the original list waits until the loop ends, so the list is not changed
        // while it is being iterated. Example: deleting id a from entries a and b leaves b, and
        // a's token is removed as well.
        if (adapter != null) {
            List<String> deletedIds = new ArrayList<String>();
            for (Invitation invitation : items) {
                deletedIds.add(invitation.id);
            }
            List<Invitation> toDelete = new ArrayList<Invitation>();

            for (Invitation invitation : originalOrganizationEntries) {
                if (deletedIds.contains(invitation.id)) {
                    toDelete.add(invitation);
                    recipientsView.removeObject(invitation);
                }
            }

            originalOrganizationEntries.removeAll(toDelete);
            filterEntries();
        }
    }

    @Override
    public void onIdChange(Invitation item, String newId) {
    }

    @Override
    public void onServer(boolean connected, ApiError apiError) {
        // Only a network toast is shown; apiError is not used.
        Application.getInstance().networkToast(this, connected);
    }

    @Override
    public void onLoadState(LoadState state) {

    }

    /**
     * Works like filterEntries with an empty filter, but ignores whatever text is in the
     * recipients view.
     */
    final void resetAdapter() {
        filteredOrganizationEntries.clear();
        filteredLocalEntries.clear();

        filteredOrganizationEntries.addAll(originalOrganizationEntries);
        if (originalLocalEntries != null) {
            filteredLocalEntries.addAll(originalLocalEntries);
        }

        sortAdapter();
    }

    /**
     * Keeps entries whose display name contains the typed text, ignoring case. Example: the filter
     * "an" keeps "Dana" and "ANNE" but drops "Bob". An empty filter copies every entry.
     */
    final void filterEntries() {
        // Reset the filtered lists
        filteredOrganizationEntries.clear();
        filteredLocalEntries.clear();

        String filter = recipientsView.getText();
        if (filter.length() > 0) {
            // Both the filter and each display name are lowered the same way, which makes the
            // match case-insensitive.
            filter = filter.toLowerCase();
            for (Invitation invitation : originalOrganizationEntries) {
                if (invitation.user.displayName().toLowerCase().contains(filter)) {
                    filteredOrganizationEntries.add(invitation);
                }
            }

            if (originalLocalEntries != null) {
                for (Invitation invitation : originalLocalEntries) {
                    if (invitation.user.displayName().toLowerCase().contains(filter)) {
                        filteredLocalEntries.add(invitation);
                    }
                }
            }
        } else {
            filteredOrganizationEntries.addAll(originalOrganizationEntries);
            if (originalLocalEntries != null) {
                filteredLocalEntries.addAll(originalLocalEntries);
            }
        }

        sortAdapter();
    }

    /**
     * Sorts both filtered lists with the same name comparator and then notifies the adapter once,
     * so every path that rebuilds the filtered lists ends here to refresh the screen.
     */
    private void sortAdapter() {
        Comparator<Invitation> contactNameComparator = new ContactNameComparator(this);

        Collections.sort(filteredOrganizationEntries, contactNameComparator);
        Collections.sort(filteredLocalEntries, contactNameComparator);

        adapter.notifyDataSetChanged();
    }

    public void enableDone() {
        // The button stays enabled only while at least one recipient token exists.
        setHeaderButtonEnable(recipientsView.getObjects().size() > 0);
    }
}
