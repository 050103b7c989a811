/*
 * Robolectric tests of MessageListActivity, opened through TestSupport.chat, with the other member
 * acting on the server through TestUsers.call. The main test covers paging older messages,
 * rendering another member's rows, read receipts, swapping the send and camera buttons, sending,
 * live arrival, task action rows, and the header button. A second test checks the buttons when
 * text is cleared. A third checks that messages from our own user id arriving while our own create
 * is pending are not shown. texts() flattens the adapter's items, and row() scrolls a position
 * into view before reading its child view.
 */
package com.telvovia.android.sidebar.ui.group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.telvovia.android.sidebar.AppConfig;
import com.telvovia.android.sidebar.R;
import com.telvovia.android.sidebar.TestSupport;
import com.telvovia.android.sidebar.TestUsers;
import com.telvovia.android.sidebar.api.LoadState;
import com.telvovia.android.sidebar.model.Message;
import com.telvovia.android.sidebar.model.MessageStatus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** J8: the group chat, with the other member's messages and reads through the server. */
@RunWith(RobolectricTestRunner.class)
public class GroupChatTest {

    private static List<String> texts(MessageListActivity chat) {
        List<String> texts = new ArrayList<>();
        for (Message message : chat.adapter.getAllItems()) {
            // The paging placeholder, whose id is "more", is reported as "more", so sizes include
            // it. For example, 30 messages plus the placeholder give 31.
            texts.add(message.id.equals("more") ? "more" : message.text);
        }
        return texts;
    }

    /** The row showing the message with this text, scrolled into view. */
    private static View row(MessageListActivity chat, String text) {
        // An absent text gives an index of -1, which row(int) does not guard against.
        return row(chat, texts(chat).indexOf(text));
    }

    private static View row(MessageListActivity chat, int position) {
        chat.listView.setSelection(position);
        TestSupport.idle(50);
        // ListView only has children for visible rows, so the child index is the position minus
        // the first visible position.
        return chat.listView.getChildAt(position - chat.listView.getFirstVisiblePosition());
    }

    @Test
    public void chatShowsPagesReadsAndSendsMessages() throws Exception {
        String they = TestUsers.team("5554000011", "5554000012");
        String group = TestUsers.group("Team", 1, they);
        // 31 text messages plus the photo message make 32 in all.
        for (int i = 1; i <= 31; i++) {
            TestUsers.call(they, "message/create", "{group:'" + group + "',text:'m" + i + "'}");
        }
        TestSupport.nextSecond(); // so the photo is the newest
        String photo = TestUsers.call(they, "message/create",
                "{group:'" + group + "',text:'look',images:[{url:'http://localhost/p.jpg',caption:''}]}").getString("id");

        MessageListActivity chat = TestSupport.chat(group, "Team");
        // the newest 30 come with the subscription, the older ones with more once the list shows its top
        TestSupport.waitFor("the newest 30", () -> chat.state != LoadState.LOADING && texts(chat).size() >= 31);
        // Scrolling to the top brings the placeholder on screen, which loads the older messages.
        chat.listView.setSelection(0);
        TestSupport.idle(50);
        // 32 means every message is present with no placeholder left, and m1 is the oldest.
        TestSupport.waitFor("all 32 messages", () -> texts(chat).size() == 32 && texts(chat).contains("m1"));
        // their rows: name, text, date; the photo row shows its image
        View photoRow = row(chat, "look");
        assertEquals("Theo Other", ((TextView) photoRow.findViewById(R.id.message_full_their_message_list_item_name)).getText().toString());
        assertEquals(View.VISIBLE, photoRow.findViewById(R.id.message_full_their_message_list_item_image).getVisibility());
        assertFalse(((TextView) photoRow.findViewById(R.id.message_full_their_message_list_item_date)).getText().toString().isEmpty());

        // read receipts go out for their messages on screen, batched a second later
        TestSupport.idle(1000);
        // The read count is polled from the server as the other member, so the receipt must
        // actually have been sent.
        TestSupport.waitFor("the read receipt", () -> TestUsers.call(they, "message/show", "{message:'" + photo + "'}").getInt("readCount") == 1);

        // typing switches the camera button for the send button; a tap sends
        chat.sendText.setText("hello Theo");
        assertEquals(View.VISIBLE, chat.sendTextButton.getVisibility());
        assertEquals(View.GONE, chat.sendCameraButton.getVisibility());
        TestSupport.tap(chat.sendTextButton);
        // After the tap the camera button is back, since the text field no longer holds text.
        assertEquals(View.VISIBLE, chat.sendCameraButton.getVisibility());
        // Polls the first entry of the group's lastMessages on the server until it holds the sent
        // text.
        TestSupport.waitFor("our message for them", () -> TestUsers.call(they, "group/show", "{group:'" + group + "'}")
                .getJSONObject("metadata").getJSONArray("lastMessages").getJSONObject(0).getString("text").equals("hello Theo"));
        assertTrue(texts(chat).contains("hello Theo"));

        // their new message appears
        TestUsers.call(they, "message/create", "{group:'" + group + "',text:'hi Ann'}");
        TestSupport.waitFor("their new message", () -> texts(chat).contains("hi Ann"));

        // a reminder on their task shows as an action row quoting the task
        String task = TestUsers.call(they, "message/create", "{group:'" + group + "',type:3,text:'Sweep the yard'}").getString("id");
        TestUsers.call(they, "message/read", "{messages:[{message:'" + task + "',action:5}]}");
        // A one-element array lets the lambda store the index it finds; the last action item found
        // wins.
        int[] action = {-1};
        TestSupport.waitFor("the reminder row", () -> {
            for (int i = 0; i < chat.adapter.getCount(); i++) if (chat.adapter.getItem(i).type == Message.TYPE_ACTION) action[0] = i;
            return action[0] >= 0;
        });
        TextView reminder = row(chat, action[0]).findViewById(R.id.message_full_their_message_list_item_text);
        assertEquals(View.VISIBLE, reminder.getVisibility());
        // The action row quotes the task's text inside its label.
        assertEquals("Updated task \"Sweep the yard\"", reminder.getText().toString());

        // the header button opens the members screen
        chat.findViewById(R.id.header_image_button).performClick();
        Intent members = shadowOf(chat).getNextStartedActivity();
        assertEquals(MemberListActivity.class.getName(), members.getComponent().getClassName());
        assertEquals(group, members.getStringExtra("groupId"));
    }

    @Test
    public void emptyTextOffersNoSendButton() throws Exception {
        String they = TestUsers.team("5554000013", "5554000014");
        MessageListActivity chat = TestSupport.chat(TestUsers.group("Team", 1, they), "Team");
        chat.sendText.setText("x");
        // Typing and then clearing checks that the buttons switch back once the text is empty, not
        // only their starting state.
        chat.sendText.setText("");
        assertEquals(View.GONE, chat.sendTextButton.getVisibility());
        assertEquals(View.VISIBLE, chat.sendCameraButton.getVisibility());
    }

    @Test
    public void ownEchoesAreDroppedWhileTheCreateQueueIsBusy() throws Exception {
        String they = TestUsers.team("5554000015", "5554000016");
        String group = TestUsers.group("Team", 1, they);
        MessageListActivity chat = TestSupport.chat(group, "Team");
        // Waiting for the full load keeps the messages below from mixing with the initial history.
        TestSupport.waitFor("the loaded chat", () -> chat.state == LoadState.FULLY_LOADED);

        chat.sendText.setText("mine");
        TestSupport.tap(chat.sendTextButton);
        // while our create is on its way, these two come in: ours from another phone, and theirs
        TestUsers.call(AppConfig.getInstance().getUser().id, "message/create", "{group:'" + group + "',text:'from my other phone'}");
        TestUsers.call(they, "message/create", "{group:'" + group + "',text:'theirs'}");
        // Waits until theirs has arrived and our own message shows COMPLETED, so the create queue
        // has emptied before the last check.
        TestSupport.waitFor("our message and theirs", () -> texts(chat).contains("theirs")
                && chat.adapter.getAllItems().get(texts(chat).indexOf("mine")).operationStatus == MessageStatus.COMPLETED);
        assertFalse(texts(chat).contains("from my other phone"));
    }
}
