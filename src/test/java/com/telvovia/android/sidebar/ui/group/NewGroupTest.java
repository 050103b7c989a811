/*
 * One Robolectric test walks group creation across four activities: the task list, the name
 * screen, the contact picker and the new chat. Each activity is built separately, so the test
 * carries intents and results between them by hand. contacts() and names() read the picker's
 * laid-out contact rows. The group made is checked on the server for its name and member count.
 */
package com.telvovia.android.sidebar.ui.group;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.telvovia.android.sidebar.AddressBook;
import com.telvovia.android.sidebar.R;
import com.telvovia.android.sidebar.TestSupport;
import com.telvovia.android.sidebar.TestUsers;
import com.telvovia.android.sidebar.ui.directory.TaskListActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** J10: a new group named, its members picked, made at the server, and its chat opened. */
@RunWith(RobolectricTestRunner.class)
public class NewGroupTest {

    /** The contact rows on screen, once laid out. */
    private static List<View> contacts(NewGroupActivity picker) {
        // Idles first so rows that a filter or a pick has changed are laid out before they are
        // read.
        TestSupport.idle(20);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < picker.expandableListView.getChildCount(); i++) {
            // Header rows have no name view and are skipped.
            if (picker.expandableListView.getChildAt(i).findViewById(R.id.group_new_group_entry_name) != null) {
                rows.add(picker.expandableListView.getChildAt(i));
            }
        }
        return rows;
    }

    private static List<String> names(NewGroupActivity picker) {
        List<String> names = new ArrayList<>();
        for (View row : contacts(picker)) {
            names.add(((TextView) row.findViewById(R.id.group_new_group_entry_name)).getText().toString());
        }
        return names;
    }

    @Test
    public void newGroupIsNamedPickedMadeAndItsChatOpens() throws Exception {
        String they = TestUsers.team("5554000051", "5554000052");
        TaskListActivity tasks = Robolectric.buildActivity(TaskListActivity.class).setup().get();
        // The intent to the directory is kept only so its result can be delivered back to the task
        // list at the end.
        tasks.findViewById(R.id.directory_group_list_add_add).performClick();
        Intent directory = shadowOf(tasks).getNextStartedActivity();

        // the directory's create-group button opens the name screen
        NewGroupNameActivity naming = Robolectric.buildActivity(NewGroupNameActivity.class).setup().get();
        ((EditText) naming.findViewById(R.id.group_new_group_name_name)).setText("Crew");
        naming.findViewById(R.id.header_text_button).performClick();
        Intent picking = shadowOf(naming).getNextStartedActivity();
        NewGroupActivity picker = Robolectric.buildActivity(NewGroupActivity.class, picking).setup().get();
        // The picker gets the name through the intent from the name screen and shows it as its
        // header title.
        assertEquals("Crew", ((TextView) picker.findViewById(R.id.header_title)).getText().toString());
        TestSupport.waitFor("the organization's members", () -> names(picker).size() == 2);
        // Theo comes from the organization and the newcomer from the address book, in that order.
        assertEquals(Arrays.asList("Theo Other", AddressBook.NEWCOMER), names(picker));

        // typing filters both lists; picking makes tokens
        picker.recipientsView.inputEditText.setText("the");
        assertEquals(Arrays.asList("Theo Other"), names(picker));
        // After the pick both names show again, so the typed filter no longer limits the list.
        contacts(picker).get(0).performClick();
        assertEquals(2, names(picker).size());
        contacts(picker).get(1).performClick(); // the address-book contact, invited by phone
        // One token per picked contact: Theo and the newcomer.
        assertEquals(2, picker.recipientsView.getObjects().size());

        picker.findViewById(R.id.header_text_button).performClick();
        TestSupport.waitFor("the group made", () -> picker.isFinishing());
        // The result goes back up the chain: the picker's result to the name screen, then the name
        // screen's OK result to the task list, which then starts the chat.
        shadowOf(naming).receiveResult(picking, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertEquals(Activity.RESULT_OK, shadowOf(naming).getResultCode());
        shadowOf(tasks).receiveResult(directory, Activity.RESULT_OK, shadowOf(naming).getResultIntent());

        Intent chat = shadowOf(tasks).getNextStartedActivity();
        assertEquals(MessageListActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("Crew", chat.getStringExtra("title"));
        JSONObject group = TestUsers.call(they, "group/show", "{group:'" + chat.getStringExtra("groupId") + "'}");
        assertEquals("Crew", group.getString("name"));
        // Three members: the signed-in user, Theo and the invited newcomer.
        assertEquals(3, group.getJSONObject("metadata").getInt("memberCount"));
    }
}
