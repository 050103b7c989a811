package com.telvovia.android.sidebar.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.telvovia.android.sidebar.AppConfig;
import com.telvovia.android.sidebar.R;
import com.telvovia.android.sidebar.TestSupport;
import com.telvovia.android.sidebar.TestUsers;
import com.telvovia.android.sidebar.model.Message;
import com.telvovia.android.sidebar.model.User;
import com.telvovia.android.sidebar.ui.directory.TaskListActivity;
import com.telvovia.android.sidebar.ui.group.MessageListActivity;
import com.telvovia.android.sidebar.ui.onboard.AuthenticateActivity;
import com.urbanairship.push.d;

import com.google.common.collect.ImmutableMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** J17: notifications of another member's messages, opened through the launcher to the group. */
@RunWith(RobolectricTestRunner.class)
public class NotificationTest {

    private static void say(String user, String group, String text) throws Exception {
        TestUsers.call(user, "message/create", "{group:'" + group + "',type:1,text:'" + text + "'}");
    }

    /** Waits for the app's notification to show the text, and returns it. */
    private static Notification notification(NotificationManager manager, String text) {
        // Every check reads notification id 100, so a second message takes the first one's place.
        // The wait therefore also matches the ticker text, since the earlier notification already
        // sits under that id.
        TestSupport.waitFor("the notification of " + text, () -> shadowOf(manager).getNotification(100) != null
                && text.equals(String.valueOf(shadowOf(manager).getNotification(100).tickerText)));
        return shadowOf(manager).getNotification(100);
    }

    /** Starts the launcher with the intent and checks it leads to the group's screen. */
    private static void open(Intent intent, String group) {
        // A fresh launcher is built from the given intent. It must pass through TaskListActivity
        // before the chat, and the chat's groupId extra shows that the intent carried the group
        // all the way.
        AuthenticateActivity launcher = Robolectric.buildActivity(AuthenticateActivity.class, intent).setup().get();
        TaskListActivity tasks = TestSupport.nextScreen(launcher, TaskListActivity.class);
        MessageListActivity chat = TestSupport.nextScreen(tasks, MessageListActivity.class);
        assertEquals(group, chat.getIntent().getStringExtra("groupId"));
    }

    @Test
    public void messagesOfAnotherMemberNotifyAndOpenTheirGroup() throws Exception {
        User me = TestUsers.signIn("555 700 0010", "Org");
        String other = TestUsers.other("555 700 0011", "Bo");
        // Bo makes his own organization and a group with the app's user as a member, so the app's
        // user gets the group's messages without having made it.
        TestUsers.call(other, "organization/create", "{name:'Org of Bo'}");
        String group = TestUsers.theirGroup(other, "Crew", me.id);

        // signed in and started: the push token goes up with the device once the network is ready
        AuthenticateActivity launcher = Robolectric.buildActivity(AuthenticateActivity.class).setup().get();
        TaskListActivity tasks = TestSupport.nextScreen(launcher, TaskListActivity.class);
        // An update with an empty body is used only to read the server's copy of the user,
        // repeated until a device appears on it.
        TestSupport.waitFor("the push token on the server", () -> TestUsers.call(me.id, "user/update", "{}")
                .optJSONObject("device") != null);
        assertEquals(d.b().k(), TestUsers.call(me.id, "user/update", "{}").getJSONObject("device").getString("token"));

        // a message in the group being chatted in shows nothing; after leaving it, each one does
        tasks.gotoGroup(group);
        Intent chatIntent = shadowOf(tasks).getNextStartedActivity();
        // Building the chat from the intent gotoGroup started makes this group the one being
        // chatted in. The adapter is captured once, and waitFor keeps idling the looper until the
        // message shows in it.
        ActivityController<MessageListActivity> chat = Robolectric.buildActivity(MessageListActivity.class, chatIntent).setup();
        android.widget.ListAdapter shown = ((android.widget.ListView) chat.get().findViewById(android.R.id.list)).getAdapter();
        say(other, group, "seen in the chat");
        TestSupport.waitFor("the message in the chat", () -> {
            for (int i = 0; i < shown.getCount(); i++) {
                if ("seen in the chat".equals(((Message) shown.getItem(i)).text)) return true;
            }
            return false;
        });
        // Destroying the chat leaves no group open, so the messages that follow must notify.
        chat.pause().stop().destroy();
        say(other, group, "first");
        NotificationManager manager = (NotificationManager) tasks.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals("Bo: first", shadowOf(notification(manager, "Bo: first")).getContentTitle().toString());
        assertEquals(group, AppConfig.getInstance().getLastUnReadNotificationGroupId());
        say(other, group, "second");
        Notification merged = notification(manager, "Bo: second");
        // The second message merges into the first. Its title counts the unread messages, and size
        // 1 shows the notification was replaced, not added.
        assertEquals("2 " + tasks.getString(R.string.notification_new_messages), shadowOf(merged).getContentTitle().toString());
        assertEquals(1, shadowOf(manager).size());

        // opening it goes through the launcher to the group; so does an opened push
        Intent[] stack = shadowOf(merged.contentIntent).getSavedIntents();
        open(stack[stack.length - 1], group);
        new NotificationReceiver().onReceive(tasks, new Intent(NotificationReceiver.ACTION_NOTIFICATION_OPENED)
                .putExtra(NotificationReceiver.EXTRA_GROUP, group));
        // The receiver starts the launcher from the context it was given, so the intent is read
        // off the application's shadow rather than the activity's.
        Intent push = shadowOf(tasks.getApplication()).getNextStartedActivity();
        assertEquals(AuthenticateActivity.class.getName(), push.getComponent().getClassName());
        open(push, group);
    }

    @Test
    public void countMergesFromTheSecondUnreadAndTheOpenGroupIsSkipped() {
        AppConfig config = AppConfig.getInstance();
        PushNotificationBuilder builder = new PushNotificationBuilder();
        config.setCurrentChattingGroupId("g1");
        // A message for g1, the group being chatted in, builds nothing and leaves the unread count
        // at 0.
        assertNull(builder.buildNotification("Al: hi", ImmutableMap.of("group", "g1")));
        assertEquals(0, config.getUnReadNotificationCount());

        // The first unread message uses its own text as the title. From the second on, the title
        // counts messages, the content text is the newest one and number holds the count of 2.
        assertEquals("Al: hi", shadowOf(builder.buildNotification("Al: hi", ImmutableMap.of("group", "g2"))).getContentTitle().toString());
        Notification merged = builder.buildNotification("Bo: yo", ImmutableMap.of("group", "g3"));
        assertEquals("2 New messages", shadowOf(merged).getContentTitle().toString());
        assertEquals("Bo: yo", shadowOf(merged).getContentText().toString());
        assertEquals(2, merged.number);
        // The last unread group follows the newest message, g3 here, not the first one's g2.
        assertEquals("g3", config.getLastUnReadNotificationGroupId());
    }
}
