/*
 * Robolectric tests of UserListActivity, the directory that lists organization members and
 * address-book contacts in separate sections. Each test fills the AddressBook statics with
 * contacts and an optional photo, then signs in an admin and invites members through TestUsers.
 * The helpers open the directory and wait until no paging placeholder row remains. They then force
 * a tall layout so the ExpandableListView creates a view for every row, and find rows by the text
 * in a member or contact name view. The tests cover sorting, photos, opening a chat, relaying a
 * new group back to the task list, filtering, inviting a contact, a second client that sees no
 * admin actions, and the admin menu for promoting and removing a member.
 */
package com.telvovia.android.sidebar.ui.directory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.telvovia.android.sidebar.AddressBook;
import com.telvovia.android.sidebar.AppConfig;
import com.telvovia.android.sidebar.R;
import com.telvovia.android.sidebar.TestSupport;
import com.telvovia.android.sidebar.TestUsers;
import com.telvovia.android.sidebar.api.SyncClient;
import com.telvovia.android.sidebar.ui.group.MessageListActivity;
import com.telvovia.android.sidebar.ui.group.NewGroupNameActivity;
import com.telvovia.android.sidebar.ui.onboard.AuthenticateActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

/** J7: the company directory (members, address-book contacts, invites, admin actions) against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class DirectoryTest {

    /**
     * These name-view ids tell member rows from contact rows: rows() and row() consider only views
     * that contain the given id.
     */
    static final int MEMBER = R.id.directory_user_list_entry_name;
    static final int CONTACT = R.id.directory_contact_list_entry_name;

    @Before
    public void setUp() {
        // Runs before each test, ahead of the phones and photo each test then puts into
        // AddressBook.
        AddressBook.holding();
    }

    /** Signs in an admin with a new organization and members invited by phone. */
    static void adminWithMembers(String phone, String... namesAndPhones) {
        TestUsers.signIn(phone, "Acme");
        // Arguments come in name, phone pairs, so the loop steps by two. For example ("Bob", p1,
        // "Ada", p2) invites two members, and no extra arguments signs in the admin alone. An odd
        // count makes the last name's phone lookup index past the end of the array.
        for (int i = 0; i < namesAndPhones.length; i += 2) TestUsers.invite(namesAndPhones[i], namesAndPhones[i + 1]);
    }

    static ActivityController<UserListActivity> openDirectory() {
        return openDirectory(Robolectric.buildActivity(UserListActivity.class));
    }

    static ActivityController<UserListActivity> openDirectory(ActivityController<UserListActivity> controller) {
        // setup runs the whole create, start and resume lifecycle before the list is inspected.
        controller.setup();
        // Rows tagged with MORE_ITEM_TYPE under the entry layout key are the placeholders for data
        // still loading, and the wait ends once none are shown. noneMatch is also true for an
        // empty list, so a list with no rows passes at once.
        TestSupport.waitFor("the member list loaded", () -> shown(controller.get()).stream().noneMatch(
                view -> Integer.valueOf(UserListAdapter.MORE_ITEM_TYPE).equals(view.getTag(R.layout.directory_user_list_entry))));
        return controller;
    }

    /** The rows the list shows, laid out tall enough for all of them. */
    static List<View> shown(Activity directory) {
        ExpandableListView list = directory.findViewById(android.R.id.list);
        // ExpandableListView only creates child views for rows that fit its laid-out height.
        // Measuring and laying it out at exactly 480 by 4000 pixels makes getChildCount cover
        // every row these tests create.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        List<View> views = new ArrayList<>();
        // Only the created children are collected, so a row falling below 4000 pixels would not be
        // seen.
        for (int i = 0; i < list.getChildCount(); i++) views.add(list.getChildAt(i));
        return views;
    }

    /** The names of the shown rows of one kind (member or contact name view), in list order. */
    static List<String> rows(Activity directory, int nameId) {
        List<String> names = new ArrayList<>();
        for (View view : shown(directory)) {
            TextView name = view.findViewById(nameId);
            // Rows of the other kind, and any row without this name view, are skipped rather than
            // counted.
            if (name != null) names.add(name.getText().toString());
        }
        return names;
    }

    /** The shown row of that name in its name view (member or contact). */
    static View row(Activity directory, int nameId, String name) {
        for (View view : shown(directory)) {
            TextView text = view.findViewById(nameId);
            if (text != null && text.getText().toString().equals(name)) return view;
        }
        // Throwing AssertionError fails the calling test with the missing name in its message.
        throw new AssertionError("no row " + name);
    }

    @Test
    public void directoryListsMembersAndContactsOpensChatAndCreatesGroup() {
        // The contacts are added in reverse name order and with phones in different formats. Only
        // Amy's entry has a non-null third value, and only Amy's icon is later expected to show
        // the photo.
        AddressBook.phones.add(new Object[] {"Zed Contact", "(555) 601-0003", null});
        AddressBook.phones.add(new Object[] {"Amy Contact", "+1 555 601 0004", 42L});
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A 7 by 5 bitmap encoded as PNG; the width of 7 is what the icon check below looks for.
        Bitmap.createBitmap(7, 5, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        AddressBook.photo = png.toByteArray();
        // Members are invited in reverse alphabetical order so the sorted list cannot simply match
        // insertion order.
        adminWithMembers("5556010001", "Bob Member", "5556010002", "Ada Member", "5556010005");
        TaskListActivity tasks = Robolectric.buildActivity(TaskListActivity.class).setup().get();
        TestSupport.waitFor("the add-group row", () -> tasks.findViewById(R.id.directory_group_list_add_add) != null);
        tasks.findViewById(R.id.directory_group_list_add_add).performClick();
        // The add button starts the directory for a result. Keeping this intent lets the
        // directory's result be handed back to the task list at the end.
        Intent toDirectory = shadowOf(tasks).getNextStartedActivityForResult().intent;
        UserListActivity directory = openDirectory(Robolectric.buildActivity(UserListActivity.class, toDirectory)).get();

        // Each section is sorted by name regardless of the order the entries were added.
        assertEquals(List.of("Ada Member", "Bob Member"), rows(directory, MEMBER));
        assertEquals(List.of("Amy Contact", "Zed Contact"), rows(directory, CONTACT));
        ImageView amyIcon = row(directory, CONTACT, "Amy Contact").findViewById(R.id.directory_contact_list_entry_icon);
        // The photo loads asynchronously, so the test polls until the icon holds a BitmapDrawable
        // whose bitmap is 7 pixels wide.
        TestSupport.waitFor("Amy's photo", () -> amyIcon.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) amyIcon.getDrawable()).getBitmap().getWidth() == 7);

        row(directory, MEMBER, "Bob Member").performClick();
        Intent chat = shadowOf(directory).getNextStartedActivity();
        assertEquals(MessageListActivity.class.getName(), chat.getComponent().getClassName());
        // The chat intent identifies the other user by id, which SyncClient resolves back to the
        // member's display name.
        assertEquals("Bob Member", SyncClient.getInstance().getUser(chat.getStringExtra("correspondentId")).displayName());
        assertEquals(0, chat.getIntExtra("type", -1));

        // a group made from the directory opens from the task list
        directory.findViewById(R.id.directory_user_list_new_group).performClick();
        Intent newGroup = shadowOf(directory).getNextStartedActivityForResult().intent;
        assertEquals(NewGroupNameActivity.class.getName(), newGroup.getComponent().getClassName());
        // This stands in for NewGroupNameActivity returning the new group's id and name; the
        // directory then finishes with its own result.
        shadowOf(directory).receiveResult(newGroup, Activity.RESULT_OK, new Intent().putExtra("groupId", "g7").putExtra("name", "Crew"));
        assertTrue(directory.isFinishing());
        // Clearing the task list's started activities ensures the next lookup returns only what
        // handling the result starts.
        shadowOf(tasks).clearNextStartedActivities();
        // The directory's result code and intent are handed to the task list, as the framework
        // would do when the directory finishes.
        shadowOf(tasks).receiveResult(toDirectory, shadowOf(directory).getResultCode(), shadowOf(directory).getResultIntent());
        Intent opened = shadowOf(tasks).getNextStartedActivity();
        assertEquals(MessageListActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("g7", opened.getStringExtra("groupId"));
        // The group id and name pass unchanged from the name screen, through the directory, to the
        // chat the task list opens.
        assertEquals("Crew", opened.getStringExtra("name"));
    }

    @Test
    public void filterNarrowsByNameAndEraseShowsAll() {
        AddressBook.phones.add(new Object[] {"Zed Contact", "5556020003", null});
        AddressBook.phones.add(new Object[] {"Amy Contact", "5556020004", null});
        adminWithMembers("5556020001", "Bob Member", "5556020002");
        UserListActivity directory = openDirectory().get();

        ((EditText) directory.findViewById(R.id.list_search_entry_text)).setText("AMY");
        TestSupport.waitFor("the filtered list", () -> rows(directory, CONTACT).equals(List.of("Amy Contact"))
                && rows(directory, MEMBER).isEmpty());
        // Members invited while the filter is active must also be filtered: only the matching new
        // member appears among the members.
        TestUsers.invite("Amy Member", "5556020005");
        TestUsers.invite("Cy Member", "5556020006");
        TestSupport.waitFor("a new matching member", () -> rows(directory, MEMBER).equals(List.of("Amy Member")));

        directory.findViewById(R.id.list_search_entry_erase).performClick();
        assertEquals("", ((EditText) directory.findViewById(R.id.list_search_entry_text)).getText().toString());
        // Clearing the filter brings back both contacts and all three members in name order,
        // including the two invited while filtering.
        TestSupport.waitFor("the whole list", () -> rows(directory, CONTACT).size() == 2
                && rows(directory, MEMBER).equals(List.of("Amy Member", "Bob Member", "Cy Member")));
    }

    @Test
    public void invitedContactBecomesMemberWithoutAdminActions() throws IOException {
        AddressBook.phones.add(new Object[] {"Cal Contact", "5556030002", null});
        // No varargs, so the organization starts with the admin as its only member and Cal appears
        // only as a contact.
        adminWithMembers("5556030001");
        ActivityController<UserListActivity> controller = openDirectory();
        UserListActivity directory = controller.get();

        View invite = row(directory, CONTACT, "Cal Contact").findViewById(R.id.directory_contact_list_entry_invite);
        // The invite button shows for a contact who is not yet a member, as seen by an admin.
        assertEquals(View.VISIBLE, invite.getVisibility());
        invite.performClick();
        TestSupport.waitFor("Cal as a member", () -> rows(directory, MEMBER).contains("Cal Contact"));
        TextView sub = row(directory, CONTACT, "Cal Contact").findViewById(R.id.directory_contact_list_entry_sub);
        // Once invited, the contact row stays in place and its subtitle ends with the invited
        // label.
        assertTrue(sub.getText().toString().endsWith(directory.getString(R.string.directory_contact_list_invited)));
        // The admin's directory is destroyed before the client switches users.
        controller.pause().stop().destroy();

        // Cal signs in on a client of his own: the organization is his, as a plain member
        String acme = AppConfig.getInstance().getOrganization().id;
        SyncClient.getInstance().removeUser(); // the one signed in before leaves
        // After the signed-in user is removed, a new SyncClient is made so the second sign-in
        // starts from a fresh client in the same process.
        SyncClient.makeInstance(RuntimeEnvironment.getApplication());
        // A null organization name signs in without creating an organization, so Cal joins the
        // existing one.
        TestUsers.signIn("5556030002", null);
        // Starting the onboarding step from a bare activity lets the code choose the next screen
        // for a user who already belongs to an organization.
        AuthenticateActivity.advanceToCreateOrInfoOrDirectory(Robolectric.buildActivity(Activity.class).setup().get());
        TestSupport.waitFor("Cal's organization", () -> AppConfig.getInstance().getOrganization() != null);
        // the cached list his client read first is closed again
        try (Stream<Path> files = Files.list(Paths.get("/proc/self/fd"))) {
            assertFalse(files.anyMatch(fd -> {
                try {
                    return Files.readSymbolicLink(fd).toString().contains("/sbc_");
                } catch (IOException e) {
                    return false; // closed meanwhile
                }
            }));
        }
        // Cal's client reports the same organization that the admin created.
        assertEquals(acme, AppConfig.getInstance().getOrganization().id);
        UserListActivity calsDirectory = openDirectory().get();

        // performLongClick returns false when no long-click handler consumes the press, so false
        // means a plain member gets no menu.
        assertFalse(row(calsDirectory, MEMBER, "").performLongClick()); // the admin's row: no admin menu
        // A plain member's directory hides the invite button.
        assertEquals(View.GONE, row(calsDirectory, CONTACT, "Cal Contact").findViewById(R.id.directory_contact_list_entry_invite).getVisibility());
    }

    @Test
    public void adminTogglesAdminAndRemovedMemberIsGone() {
        adminWithMembers("5556040001", "Bob Member", "5556040002");
        UserListActivity directory = openDirectory().get();

        // An admin's long press is consumed, which opens the member menu.
        assertTrue(row(directory, MEMBER, "Bob Member").performLongClick());
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // For a member who is not an admin, the menu offers making them admin and hides removing
        // admin.
        assertTrue(menu.getMenu().findItem(R.id.directory_user_list_user_menu_make_admin).isVisible());
        assertFalse(menu.getMenu().findItem(R.id.directory_user_list_user_menu_remove_admin).isVisible());
        // The shadow's click listener is called directly, which delivers the chosen item to the
        // screen without drawing the popup.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.directory_user_list_user_menu_make_admin));
        TestSupport.waitFor("Bob as admin", () -> ((TextView) row(directory, MEMBER, "Bob Member").findViewById(R.id.directory_user_list_admin))
                .getText().toString().equals(directory.getString(R.string.directory_user_list_admin)));

        row(directory, MEMBER, "Bob Member").performClick();
        // A tap opens the member's chat; its correspondentId gives this member's user id for the
        // lookup check at the end.
        String bob = shadowOf(directory).getNextStartedActivity().getStringExtra("correspondentId");
        row(directory, MEMBER, "Bob Member").performLongClick();
        menu = ShadowPopupMenu.getLatestPopupMenu();
        // After promotion the same menu now shows the remove-admin item.
        assertTrue(menu.getMenu().findItem(R.id.directory_user_list_user_menu_remove_admin).isVisible());
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.directory_user_list_user_menu_remove_from_company));
        AlertDialog confirm = TestSupport.alert();
        // Removing someone from the company needs a confirming dialog before anything is sent.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.waitFor("Bob gone", () -> rows(directory, MEMBER).isEmpty());
        // The removed user also leaves SyncClient's lookup, not only the list rows.
        TestSupport.waitFor("Bob no longer looked up", () -> SyncClient.getInstance().getUser(bob) == null);
    }
}
