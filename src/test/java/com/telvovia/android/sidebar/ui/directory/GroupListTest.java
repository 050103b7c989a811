/*
 * Tests the group panel of TaskListActivity through GroupListFragment, plus unit checks of
 * GroupDateComparator and Group.displayName built from hand-written JSON. The end-to-end test
 * creates groups and messages on the server through TestUsers. It then checks the order and unread
 * counts, reordering when a new message arrives, a touch on the panel reaching a row and opening
 * its chat, hiding a group from the long-press menu, and the add button. rows() flattens the
 * fragment's groupViews into "title count" strings, and row() finds a view by its title.
 */
package com.telvovia.android.sidebar.ui.directory;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.telvovia.android.sidebar.AppConfig;
import com.telvovia.android.sidebar.R;
import com.telvovia.android.sidebar.TestSupport;
import com.telvovia.android.sidebar.TestUsers;
import com.telvovia.android.sidebar.model.Group;
import com.telvovia.android.sidebar.ui.group.MessageListActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPopupMenu;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

/** J6: the group list in the task list screen, and the rules it rests on. */
@RunWith(RobolectricTestRunner.class)
public class GroupListTest {

    /** The shown rows, top first, as "title count". */
    private static List<String> rows(GroupListFragment fragment) {
        List<String> rows = new ArrayList<>();
        for (Object view : fragment.groupViews) {
            View row = (View) view;
            // Hidden rows remain in groupViews, so only visible ones are reported.
            if (row.getVisibility() == View.VISIBLE) {
                TextView count = row.findViewById(R.id.directory_group_list_entry_count);
                // The count is added after a space only when its view is visible. For example, a
                // group with one unread message reads "Team 1", and a group with nothing unread
                // reads just "Quiet".
                rows.add(((TextView) row.findViewById(R.id.directory_group_list_entry_title)).getText()
                        + (count.getVisibility() == View.VISIBLE ? " " + count.getText() : ""));
            }
        }
        return rows;
    }

    private static View row(GroupListFragment fragment, String title) {
        for (Object view : fragment.groupViews) {
            if (((TextView) ((View) view).findViewById(R.id.directory_group_list_entry_title)).getText().toString().equals(title)) {
                // This returns the row's inner top view, which receives the long press; the date
                // and touch checks use its parent, the whole row.
                return ((View) view).findViewById(R.id.directory_group_list_entry_top);
            }
        }
        throw new AssertionError("no row " + title);
    }

    @Test
    public void groupListShowsOpensHidesAndAdds() throws Exception {
        // team() returns the other member's user id, used to create groups and to post messages as
        // that member.
        String they = TestUsers.team("5554000001", "5554000002");
        String quiet = TestUsers.group("Quiet", 1, they);
        // An unnamed group gets a message from us, so it has a last message but nothing unread.
        String oneOnOne = TestUsers.group("", 0, they);
        TestUsers.call(AppConfig.getInstance().getUser().id, "message/create", "{group:'" + oneOnOne + "',text:'hi'}");
        String team = TestUsers.group("Team", 1, they);
        // The message from the other member leaves Team with one unread.
        TestUsers.call(they, "message/create", "{group:'" + team + "',text:'hello'}");

        TaskListActivity screen = Robolectric.buildActivity(TaskListActivity.class).setup().get();
        GroupListFragment fragment = (GroupListFragment) screen.getSupportFragmentManager().findFragmentById(R.id.directory_task_list_groups);
        TestSupport.waitFor("three groups", () -> rows(fragment).size() == 3);
        // The group with unread messages is first.
        assertEquals("Team 1", rows(fragment).get(0));
        // The two read groups are sorted before comparing, because this check does not fix their
        // order. The unnamed group shows the other member's full name.
        assertEquals(Arrays.asList("Quiet", "Theo Other"), rows(fragment).subList(1, 3).stream().sorted().collect(Collectors.toList()));
        String date = ((TextView) ((View) row(fragment, "Team").getParent()).findViewById(R.id.directory_group_list_entry_date)).getText().toString();
        assertEquals(false, date.isEmpty());

        // their newer message puts Quiet first, with its unread count
        TestSupport.nextSecond();
        TestUsers.call(they, "message/create", "{group:'" + quiet + "',text:'psst'}");
        // Quiet now has an unread message that is newer than Team's, so it rises to the top.
        TestSupport.waitFor("Quiet on top", () -> rows(fragment).get(0).equals("Quiet 1"));

        // a tap on the panel reaches the row and opens the chat
        TestSupport.idle(20);
        View teamRow = (View) row(fragment, "Team").getParent();
        // The touch is aimed at the vertical middle of Team's row, at x = 10.
        float y = teamRow.getTop() + teamRow.getHeight() / 2f;
        // Down at time 0 and up at 50 ms at the same point makes a short tap. It is dispatched to
        // mainLayout, so it has to pass through the panel to reach the row.
        fragment.mainLayout.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, y, 0));
        fragment.mainLayout.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 10, y, 0));
        // Clicks are handled from posted messages, so the main looper is drained before the
        // started activity is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent chat = shadowOf(screen).getNextStartedActivity();
        assertEquals(MessageListActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(team, chat.getStringExtra("groupId"));
        assertEquals("Team", chat.getStringExtra("title"));

        // the long-press menu hides a group
        row(fragment, "Quiet").performLongClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.directory_group_list_hide));
        // After hiding, two rows remain and Quiet is no longer on top.
        TestSupport.waitFor("Quiet hidden", () -> rows(fragment).size() == 2 && !rows(fragment).get(0).startsWith("Quiet"));

        // the add button starts the new-group flow (the directory, then the name screen)
        screen.findViewById(R.id.directory_group_list_add_add).performClick();
        assertEquals(UserListActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Builds a Group from JSON with unquoted keys and single quotes, which org.json accepts. All
     * groups share createdAt 5. A last message is added only when lastMessageAt is above 0, and
     * each member becomes a lastMembers entry with that name as both id and full name. For
     * example, group("Team", 0, 0, "me", "Theo") has no last message and two members.
     */
    private static Group group(String name, int unread, long lastMessageAt, String... members) throws Exception {
        StringBuilder json = new StringBuilder("{id:'" + name + "',name:'" + name + "',createdAt:5,newMessageCount:" + unread
                + ",metadata:{memberCount:" + members.length + ",lastMessages:[");
        if (lastMessageAt > 0) {
            json.append("{id:'m',text:'t',createdAt:").append(lastMessageAt).append(",from:'u'}");
        }
        json.append("],lastMembers:[");
        for (String member : members) {
            // A comma is added after each member except one equal to the last member.
            json.append("{id:'").append(member).append("',profile:{fullName:'").append(member).append("'}}").append(member.equals(members[members.length - 1]) ? "" : ",");
        }
        return new Group(new JSONObject(json.append("]}}").toString()));
    }

    @Test
    public void groupsSortUnreadFirstThenNewest() throws Exception {
        List<Group> groups = new ArrayList<>(Arrays.asList(group("old", 0, 100), group("unreadOld", 2, 50),
                group("empty", 0, 0), group("new", 0, 300), group("unreadNew", 1, 200)));
        // The comparator is built with null.
        groups.sort(new GroupDateComparator(null));
        List<String> order = new ArrayList<>();
        for (Group group : groups) {
            order.add(group.id);
        }
        // a group with no messages counts from its own creation time
        assertEquals(Arrays.asList("unreadNew", "unreadOld", "new", "old", "empty"), order);
    }

    @Test
    public void oneOnOneGroupShowsTheOtherMember() throws Exception {
        // An unnamed group with "me" and one other member is named after the other member.
        assertEquals("Theo", group("", 0, 0, "me", "Theo").displayName("me"));
        // A group with its own name keeps it.
        assertEquals("Team", group("Team", 0, 0, "me", "Theo").displayName("me"));
        // An unnamed group whose only member is the viewer shows "...".
        assertEquals("...", group("", 0, 0, "me").displayName("me"));
    }
}
