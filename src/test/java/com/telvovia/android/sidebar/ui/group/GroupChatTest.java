package com.telvovia.android.sidebar.ui.group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.telvovia.android.sidebar.R;
import com.telvovia.android.sidebar.TestSupport;
import com.telvovia.android.sidebar.api.LoadState;
import com.telvovia.android.sidebar.model.Message3;
import com.telvovia.android.sidebar.model.MessageStatus;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** J8: the group chat, with the other member's messages and reads through the server. */
@RunWith(RobolectricTestRunner.class)
public class GroupChatTest {

    private static MessageListActivity openChat(String groupId) {
        Intent intent = new Intent().putExtra("groupId", groupId).putExtra("type", 1)
                .putExtra("title", "Team").putExtra("name", "Team");
        return Robolectric.buildActivity(MessageListActivity.class, intent).setup().get();
    }

    private static List<String> texts(MessageListActivity chat) {
        List<String> texts = new ArrayList<>();
        for (Message3 message : chat.adapter.getAllItems()) {
            texts.add(message.id.equals("more") ? "more" : message.text);
        }
        return texts;
    }

    /** The row showing the message with this text, scrolled into view. */
    private static View row(MessageListActivity chat, String text) {
        int position = texts(chat).indexOf(text);
        chat.listView.setSelection(position);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        return chat.listView.getChildAt(position - chat.listView.getFirstVisiblePosition());
    }

    @Test
    public void chatShowsPagesReadsAndSendsMessages() throws Exception {
        GroupUsers users = new GroupUsers("5554000011", "5554000012");
        String group = GroupUsers.group(users.we, "Team", 1, users.they);
        for (int i = 1; i <= 31; i++) {
            GroupUsers.call(users.they, "message/create", "{group:'" + group + "',text:'m" + i + "'}");
        }
        long second = System.currentTimeMillis() / 1000;
        TestSupport.waitFor("the next second, so the photo is the newest", () -> System.currentTimeMillis() / 1000 > second);
        String photo = ((JSONObject) GroupUsers.call(users.they, "message/create",
                "{group:'" + group + "',text:'look',images:[{url:'http://localhost/p.jpg',caption:''}]}")).getString("id");

        MessageListActivity chat = openChat(group);
        // the newest 30 come with the subscription, the older ones with more once the list shows its top
        TestSupport.waitFor("the newest 30", () -> chat.state != LoadState.LOADING && texts(chat).size() >= 31);
        chat.listView.setSelection(0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        TestSupport.waitFor("all 32 messages", () -> texts(chat).size() == 32 && texts(chat).contains("m1"));
        // their rows: name, text, date; the photo row shows its image
        View photoRow = row(chat, "look");
        assertEquals("Theo Other", ((TextView) photoRow.findViewById(R.id.message_full_their_message_list_item_name)).getText().toString());
        assertEquals(View.VISIBLE, photoRow.findViewById(R.id.message_full_their_message_list_item_image).getVisibility());
        assertFalse(((TextView) photoRow.findViewById(R.id.message_full_their_message_list_item_date)).getText().toString().isEmpty());

        // read receipts go out for their messages on screen, batched a second later
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        TestSupport.waitFor("the read receipt", () -> ((JSONObject) GroupUsers.call(users.they, "message/show", "{message:'" + photo + "'}")).getInt("readCount") == 1);

        // typing switches the camera button for the send button; a tap sends
        chat.sendText.setText("hello Theo");
        assertEquals(View.VISIBLE, chat.sendTextButton.getVisibility());
        assertEquals(View.GONE, chat.sendCameraButton.getVisibility());
        GroupUsers.tap(chat.sendTextButton);
        assertEquals(View.VISIBLE, chat.sendCameraButton.getVisibility());
        TestSupport.waitFor("our message for them", () -> ((JSONObject) GroupUsers.call(users.they, "group/show", "{group:'" + group + "'}"))
                .getJSONObject("metadata").getJSONArray("lastMessages").getJSONObject(0).getString("text").equals("hello Theo"));
        assertTrue(texts(chat).contains("hello Theo"));

        // their new message appears
        GroupUsers.call(users.they, "message/create", "{group:'" + group + "',text:'hi Ann'}");
        TestSupport.waitFor("their new message", () -> texts(chat).contains("hi Ann"));

        // the header button opens the members screen
        chat.findViewById(R.id.header_image_button).performClick();
        Intent members = shadowOf(chat).getNextStartedActivity();
        assertEquals(MemberListActivity.class.getName(), members.getComponent().getClassName());
        assertEquals(group, members.getStringExtra("groupId"));
    }

    @Test
    public void emptyTextOffersNoSendButton() throws Exception {
        GroupUsers users = new GroupUsers("5554000013", "5554000014");
        MessageListActivity chat = openChat(GroupUsers.group(users.we, "Team", 1, users.they));
        chat.sendText.setText("x");
        chat.sendText.setText("");
        assertEquals(View.GONE, chat.sendTextButton.getVisibility());
        assertEquals(View.VISIBLE, chat.sendCameraButton.getVisibility());
    }

    @Test
    public void ownEchoesAreDroppedWhileTheCreateQueueIsBusy() throws Exception {
        GroupUsers users = new GroupUsers("5554000015", "5554000016");
        String group = GroupUsers.group(users.we, "Team", 1, users.they);
        MessageListActivity chat = openChat(group);
        TestSupport.waitFor("the loaded chat", () -> chat.state == LoadState.FULLY_LOADED);

        chat.sendText.setText("mine");
        GroupUsers.tap(chat.sendTextButton);
        // our create runs from the looper before the replies to these two come in: ours from another phone, and theirs
        GroupUsers.send(users.we, "message/create", "{group:'" + group + "',text:'from my other phone'}");
        GroupUsers.send(users.they, "message/create", "{group:'" + group + "',text:'theirs'}");
        TestSupport.waitFor("our message and theirs", () -> texts(chat).contains("theirs")
                && chat.adapter.getAllItems().get(texts(chat).indexOf("mine")).operationStatus == MessageStatus.COMPLETED);
        assertFalse(texts(chat).contains("from my other phone"));
    }
}
