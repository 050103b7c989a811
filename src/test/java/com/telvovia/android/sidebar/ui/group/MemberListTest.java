/*
 * Robolectric tests drive the group members screen against a test server, once as the group's
 * admin and once as a plain member. open() builds the screen from an intent. rows() and row() read
 * the list's laid-out children, and menu() and choose() open a row's popup menu and fire one of
 * its items. confirm() presses the latest dialog's positive button, and group() reads the group
 * back from the server. Each test creates users and a group through TestUsers, then waits with
 * TestSupport.waitFor until the screen shows the server's state before acting. choose() reads the
 * latest popup and confirm() the latest dialog, so each must follow the call that opened them.
 */
package com.telvovia.android.sidebar.ui.group;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.telvovia.android.sidebar.AddressBook;
import com.telvovia.android.sidebar.AppConfig;
import com.telvovia.android.sidebar.R;
import com.telvovia.android.sidebar.TestSupport;
import com.telvovia.android.sidebar.TestUsers;
import com.telvovia.android.sidebar.ui.directory.TaskListActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.util.ArrayList;
import java.util.List;

import standin.StandInServer;

/** J9: the members screen, for the group's admin and for a plain member. */
@RunWith(RobolectricTestRunner.class)
public class MemberListTest {

    /**
     * The extras carry the group id and type 1, and the title is passed as both "title" and
     * "name"; setup() takes the activity through create, start and resume before it is returned.
     */
    private static MemberListActivity open(String groupId, String title) {
        Intent intent = new Intent().putExtra("groupId", groupId).putExtra("type", 1)
                .putExtra("title", title).putExtra("name", title);
        return Robolectric.buildActivity(MemberListActivity.class, intent).setup().get();
    }

    /** The member rows on screen, as "name admin-mark". */
    private static List<String> rows(MemberListActivity members) {
        // Only children that have a title view count as member rows; the admin mark is appended
        // and the result trimmed, so a member with an empty mark reads as just the name, such as
        // "Theo Other".
        List<String> rows = new ArrayList<>();
        ListView list = members.findViewById(android.R.id.list);
        // getChildCount covers only the children now laid out, so rows scrolled out of view are
        // not read.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = list.getChildAt(i).findViewById(R.id.group_member_list_entry_title);
            if (title != null) {
                rows.add((title.getText() + " " + ((TextView) list.getChildAt(i).findViewById(R.id.group_member_list_admin)).getText()).trim());
            }
        }
        return rows;
    }

    /**
     * Matches by prefix and returns the first hit, so "Ann" finds "Ann Able (me)"; when nothing
     * matches it throws AssertionError, which fails the test.
     */
    private static View row(MemberListActivity members, String name) {
        ListView list = members.findViewById(android.R.id.list);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = list.getChildAt(i).findViewById(R.id.group_member_list_entry_title);
            if (title != null && title.getText().toString().startsWith(name)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + name);
    }

    /** Opens the member's menu; returns it. */
    private static Menu menu(MemberListActivity members, String name) {
        // Clicking the row's menu view shows a popup, which the shadow then reports as the latest
        // one.
        row(members, name).findViewById(R.id.group_member_list_context_menu).performClick();
        return ShadowPopupMenu.getLatestPopupMenu().getMenu();
    }

    /**
     * Calls the popup's click listener directly with the item found by id, so menu() must have
     * opened the popup first.
     */
    private static void choose(int item) {
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(item));
    }

    private static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /**
     * Reads the group as user `they` through group/show, so the check does not depend on what the
     * screen holds.
     */
    private static JSONObject group(String they, String id) throws Exception {
        return TestUsers.call(they, "group/show", "{group:'" + id + "'}");
    }

    @Test
    public void adminPromotesRenamesAddsRemovesAndDeletes() throws Exception {
        // The returned id acts as the other user in the server calls below.
        String they = TestUsers.team("5554000031", "5554000032");
        String team = TestUsers.group("Team", 1, they);
        MemberListActivity members = open(team, "Team");
        // The two members are the signed-in user and `they`.
        TestSupport.waitFor("the members", () -> rows(members).size() == 2);
        assertEquals("Ann Able (me) Admin", rows(members).get(0));
        assertEquals(View.VISIBLE, row(members, "Ann").findViewById(R.id.group_member_list_entry_icon).getVisibility());

        // Promotion is checked through the admin mark appended to Theo's row.
        menu(members, "Theo");
        choose(R.id.group_member_list_menu_make_admin);
        TestSupport.waitFor("Theo made admin", () -> rows(members).contains("Theo Other Admin"));

        // The header image button opens a rename dialog whose view is an EditText.
        members.findViewById(R.id.header_image_button).performClick();
        AlertDialog rename = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) shadowOf(rename).getView()).setText("Crew");
        confirm();
        TestSupport.waitFor("the new name", () -> ((TextView) members.findViewById(R.id.header_title)).getText().toString().equals("Crew"));
        assertEquals("Crew", group(they, team).getString("name"));

        // Add Members picks from the organization and the address book
        members.findViewById(R.id.group_member_list_add_members).performClick();
        // Robolectric does not start the picked activity, so the test builds the picker from the
        // captured intent.
        Intent pick = shadowOf(members).getNextStartedActivity();
        NewGroupActivity picker = Robolectric.buildActivity(NewGroupActivity.class, pick).setup().get();
        TestSupport.waitFor("the contacts", () -> picker.expandableListView.getChildCount() == 3); // two headers, Nina; Theo is in already
        // Child 2 is the only contact row, after the two headers.
        picker.expandableListView.getChildAt(2).performClick();
        picker.findViewById(R.id.header_text_button).performClick();
        // The picker's result is handed back by hand because the two activities were built
        // separately.
        shadowOf(members).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        TestSupport.waitFor("Nina added", () -> rows(members).size() == 3);

        menu(members, "Theo");
        choose(R.id.group_member_list_menu_remove_from_group);
        confirm();
        // Both a count of two and Theo's absence are required, so a row that is only relabelled
        // would not pass.
        TestSupport.waitFor("Theo removed", () -> rows(members).size() == 2 && !rows(members).contains("Theo Other Admin"));

        // a member's row opens a one-on-one chat
        row(members, AddressBook.NEWCOMER).performClick();
        // The click only starts an intent; its target class and title extra show that it is the
        // one-on-one chat with the newcomer.
        Intent chat = shadowOf(members).getNextStartedActivity();
        assertEquals(MessageListActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(AddressBook.NEWCOMER, chat.getStringExtra("title"));

        // Deleting needs confirming, then the screen finishes and starts the task list.
        members.findViewById(R.id.group_member_list_delete_group_delete).performClick();
        confirm();
        TestSupport.waitFor("back to the task list", () -> members.isFinishing());
        assertEquals(TaskListActivity.class.getName(), shadowOf(members).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void lastMemberLeavingAsAdminIsAskedToDeleteTheGroup() throws Exception {
        // The team is created, but the group below is made with no other member, so the signed-in
        // user is its only member and its admin.
        TestUsers.team("5554000061", "5554000062");
        MemberListActivity members = open(TestUsers.group("Solo", 1), "Solo");
        TestSupport.waitFor("the member", () -> rows(members).size() == 1);
        menu(members, "Ann");
        choose(R.id.group_member_list_menu_leave_group);
        // Confirming the leave does not leave at once: as the last member the user gets a second
        // alert, whose title is compared with the delete-group confirm string.
        confirm();
        assertEquals(members.getString(R.string.group_member_list_delete_group_confirm_title),
                shadowOf(TestSupport.alert()).getTitle().toString());
    }

    @Test
    public void nonAdminIsOfferedNoAdminActions() throws Exception {
        String they = TestUsers.team("5554000041", "5554000042");
        // The group is created by `they` with the signed-in user as a member, so the user is not
        // its admin.
        MemberListActivity members = open(TestUsers.theirGroup(they, "Theirs", AppConfig.getInstance().getUser().id), "Theirs");
        TestSupport.waitFor("the members", () -> rows(members).size() == 2);
        assertEquals(View.GONE, members.findViewById(R.id.group_member_list_add_members).getVisibility());
        assertEquals(View.GONE, members.findViewById(R.id.header_image_button).getVisibility());
        // The delete view is absent from this screen, so findViewById returns null.
        assertEquals(null, members.findViewById(R.id.group_member_list_delete_group_delete));
        // Other members' rows hide their menu button, while the user's own row keeps it.
        assertEquals(View.GONE, row(members, "Theo").findViewById(R.id.group_member_list_context_menu).getVisibility());
        Menu own = menu(members, "Ann");
        // Every item is visible exactly when it is the leave item, so a non-admin's own menu
        // offers nothing else.
        for (int i = 0; i < own.size(); i++) {
            assertEquals(own.getItem(i).getItemId() == R.id.group_member_list_menu_leave_group, own.getItem(i).isVisible());
        }
    }

    @Test
    public void memberChatsOneOnOneAndLeaves() throws Exception {
        String they = TestUsers.team("5554000043", "5554000044");
        String we = AppConfig.getInstance().getUser().id;
        String theirs = TestUsers.theirGroup(they, "Theirs", we);
        MemberListActivity members = open(theirs, "Theirs");
        TestSupport.waitFor("the members", () -> rows(members).size() == 2);

        // the first message of a one-on-one chat makes the group
        row(members, "Theo").performClick();
        // Tapping Theo's row leads to the chat screen titled with his name.
        MessageListActivity chat = TestSupport.nextScreen(members, MessageListActivity.class);
        assertEquals("Theo Other", ((TextView) chat.findViewById(R.id.header_title)).getText().toString());
        chat.sendText.setText("just us");
        TestSupport.tap(chat.sendTextButton);
        TestSupport.waitFor("the one-on-one message for Theo", () -> {
            // Queries the server as Theo for type-0 groups that include us; the test passes once
            // exactly one such group exists and holds exactly one last message, showing that the
            // first message created it.
            JSONArray found = new JSONArray(StandInServer.call(they, "group/find", "{\"users\":[\"" + we + "\"],\"type\":0}"));
            return found.length() == 1 && found.getJSONObject(0).getJSONObject("metadata").getJSONArray("lastMessages").length() == 1;
        });
        // The sent text must also come back into our own chat's adapter as its only item.
        TestSupport.waitFor("the message in our chat", () -> chat.adapter.getCount() == 1 && chat.adapter.getItem(0).text.equals("just us"));

        menu(members, "Ann");
        choose(R.id.group_member_list_menu_leave_group);
        confirm();
        TestSupport.waitFor("back to the task list", () -> members.isFinishing());
        assertEquals(TaskListActivity.class.getName(), shadowOf(members).getNextStartedActivity().getComponent().getClassName());
        // After we leave, the server counts one member, Theo.
        assertEquals(1, group(they, theirs).getJSONObject("metadata").getInt("memberCount"));
    }
}
