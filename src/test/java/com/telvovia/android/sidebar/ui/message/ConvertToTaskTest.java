/*
 * A text that another user posts in a group chat is long-pressed, turned into a task for the
 * group's other members through the convert screen, and then checked on the server. row() finds a
 * chat row by message text and type. It is static so that the task detail tests can use it on the
 * home task list too.
 */
package com.telvovia.android.sidebar.ui.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.telvovia.android.sidebar.R;
import com.telvovia.android.sidebar.TestSupport;
import com.telvovia.android.sidebar.TestUsers;
import com.telvovia.android.sidebar.model.Message;
import com.telvovia.android.sidebar.ui.group.MessageListActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


/** J11: a message in the chat becomes a task, here for "them": the group's other members. */
@RunWith(RobolectricTestRunner.class)
public class ConvertToTaskTest {

    /** The row of the chat that shows the message with this text and type. */
    static MessageListItem row(ListView list, String text, int type) {
        // A one-element array lets the lambda store its match. Later matching children overwrite
        // earlier ones, so the last laid-out match wins.
        MessageListItem[] found = new MessageListItem[1];
        TestSupport.waitFor("the row " + text, () -> {
            for (int i = 0; i < list.getChildCount(); i++) {
                View child = list.getChildAt(i);
                // Rows whose message is not bound yet are skipped.
                if (child instanceof MessageListItem && ((MessageListItem) child).message != null
                        && text.equals(((MessageListItem) child).message.text) && ((MessageListItem) child).message.type == type) {
                    found[0] = (MessageListItem) child;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    @Test
    public void textMessageBecomesTaskForTheOthers() throws Exception {
        TestUsers.signIn("555 500 0011", "Org");
        String bob = TestUsers.other("555 500 0012", "Bob Eleven");
        String group = TestUsers.group("Crew", 1, bob);
        TestUsers.call(bob, "message/create", "{group:'" + group + "',type:1,text:'Fix the door'}");

        MessageListActivity chat = TestSupport.chat(group, "Crew");
        ListView list = chat.findViewById(android.R.id.list);
        // Bob's post arrives as a plain text row before it becomes a task.
        MessageListItem item = row(list, "Fix the door", Message.TYPE_TEXT);

        // a long press shows the convert layout, whose edit button opens the editor
        long t = SystemClock.uptimeMillis();
        // The down event is sent alone, and the test waits for the convert layout to show while
        // the press is held. Only then is the matching up sent, stamped 1200 ms after the down.
        item.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        TestSupport.waitFor("the convert layout", () -> item.convertView.getVisibility() == View.VISIBLE);
        item.dispatchTouchEvent(MotionEvent.obtain(t, t + 1200, MotionEvent.ACTION_UP, 5, 5, 0));
        item.findViewById(R.id.message_full_their_message_list_item_convert_edit).performClick();
        // Idles so the editor has been started before the next screen is read.
        TestSupport.idle(400);
        ConvertToTaskActivity convert = TestSupport.nextScreen(chat, ConvertToTaskActivity.class);
        assertEquals("Fix the door", convert.messageView.getText().toString());

        // The for button opens the choice and "them" picks the group's other members; the button
        // then reads the group name followed by the arrow mark.
        convert.forButton.performClick();
        convert.themButton.performClick();
        assertEquals("Crew \u25bc", convert.forButton.getText().toString());
        convert.findViewById(R.id.message_convert_to_task_create_task).performClick();

        // the task shows in the chat, and in Bob's tasks as an open one
        Message task = row(list, "Fix the door", Message.TYPE_TASK).message;
        // An id starting with "local_" marks a message the server has not yet stored, so the test
        // waits until the id changes.
        TestSupport.waitFor("the sent task", () -> !task.id.startsWith("local_"));
        JSONObject sent = TestUsers.call(bob, "message/show", "{message:'" + task.id + "'}");
        // The only assignee is Bob, the one other member, and the sender is not included.
        assertEquals("[\"" + bob + "\"]", sent.getJSONArray("assignees").toString());
        // A user/update with an empty body returns the user, with the counters read here.
        JSONObject bobNow = TestUsers.call(bob, "user/update", "{}");
        assertEquals(1, bobNow.getInt("myOpenTaskCount"));
        // Creating the task leaves the convert screen with no popup open.
        assertNull(convert.popupWindow);
    }
}
