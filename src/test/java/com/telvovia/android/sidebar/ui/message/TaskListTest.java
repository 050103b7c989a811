/*
 * Drives the task-list home screen end to end under Robolectric. A second user assigns 32 tasks to
 * the signed-in user, who sends one task back. The test then checks the tab counts, paging, the
 * sliding groups panel, read receipts, per-tab scroll positions, row and profile navigation, and
 * launches from notifications. It is one test method because each step relies on the server state
 * and the screen built by the steps before it. The two helpers fake a vertical drag and read the
 * groups list's top margin, which tells whether the panel is revealed.
 */
package com.telvovia.android.sidebar.ui.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.telvovia.android.sidebar.TestSupport.idle;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.telvovia.android.sidebar.AppConfig;
import com.telvovia.android.sidebar.R;
import com.telvovia.android.sidebar.TestSupport;
import com.telvovia.android.sidebar.TestUsers;
import com.telvovia.android.sidebar.model.Message;
import com.telvovia.android.sidebar.ui.directory.TaskListActivity;
import com.telvovia.android.sidebar.ui.group.MessageListActivity;
import com.telvovia.android.sidebar.ui.user.InfoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

/** J5: the task list, the home screen, against the stand-in with a second user assigning tasks. */
@RunWith(RobolectricTestRunner.class)
public class TaskListTest {

    /**
     * Fakes a vertical drag of dy pixels at x 10: a down, two moves (halfway, then the full
     * distance) and an up, 50 ms apart. For dy 400 the y values are 10, 210, 410 and 410, and a
     * negative dy drags upward. The idle at the end lets anything the gesture started run before
     * the caller reads the layout.
     */
    private static void drag(View view, int dy) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10, 10 + dy / 2, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 10, 10 + dy, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 10, 10 + dy, 0));
        idle(1000);
    }

    private static int groupsTop(TaskListActivity list) {
        // The groups list's top margin is the reveal offset: 0 when hidden, positive when the
        // panel pushes it down. The cast assumes the view's layout params carry margins.
        return ((ViewGroup.MarginLayoutParams) list.findViewById(R.id.directory_task_list_groups).getLayoutParams()).topMargin;
    }

    @Test
    public void listsPagesAcknowledgesAndNavigates() throws Exception {
        // The signed-in user's id is the assignee of every task bob creates below.
        String me = TestUsers.signIn("555 500 0001", "Org").id;
        String bob = TestUsers.other("555 500 0002", "Bob Five");
        String group = TestUsers.group("Crew", 1, bob);
        // 32 tasks is more than the at-least-30 the first load is waited for below, so reaching
        // the end of the list has to fetch older ones.
        for (int i = 1; i <= 32; i++) {
            TestUsers.call(bob, "message/create", "{group:'" + group + "',type:3,text:'Task " + i + "',assignees:['" + me + "']}");
        }
        // The one task the signed-in user sends to bob, which gives the Sent tab its single entry.
        new Message(group, "Report", null, true, Collections.singletonList(bob)).send();
        // The screen's tab labels come from these counts on the stored user, so the screen is
        // built only after both have arrived.
        TestSupport.waitFor("the counts", () -> AppConfig.getInstance().getUser().myOpenTaskCount == 32
                && AppConfig.getInstance().getUser().openSentTaskCount == 1);

        TaskListActivity home = Robolectric.buildActivity(TaskListActivity.class).setup().get();
        ListView list = home.findViewById(android.R.id.list);
        Button mine = home.findViewById(R.id.directory_task_list_my_tasks);
        Button sent = home.findViewById(R.id.directory_task_list_sent_tasks);
        assertEquals("My Tasks (32)", mine.getText().toString());
        assertEquals("Sent Tasks (1)", sent.getText().toString());
        // The combined badge is the sum of both tabs: 32 + 1 = 33.
        assertEquals("33", ((TextView) home.findViewById(R.id.directory_task_list_tasks)).getText().toString());
        // at a rotation the host saves the views' and fragments' state along with the screen's own
        Bundle saved = new Bundle();
        // android:viewHierarchyState is the key under which the platform Activity saves the view
        // hierarchy, so its presence shows that the screen's override calls through to it.
        home.onSaveInstanceState(saved);
        assertTrue(saved.containsKey("android:viewHierarchyState"));
        TestSupport.waitFor("the newest page", () -> list.getCount() >= 30);

        // the groups panel: revealed by a drag, hidden by a tap, revealed by a tap on Tasks
        View panel = home.findViewById(R.id.directory_group_list_main);
        // A 400-pixel downward drag on the panel must push the groups list down, which is the
        // revealed state.
        drag(panel, 400);
        assertTrue(groupsTop(home) > 0);
        // A tap on the revealed panel returns the margin to zero.
        panel.performClick();
        idle(1000);
        assertEquals(0, groupsTop(home));
        // A tap on the Tasks header reveals the panel again and leaves it open for the
        // read-receipt check.
        home.findViewById(R.id.directory_task_list_tasks_layout).performClick();
        idle(1000);
        assertTrue(groupsTop(home) > 0);

        // the tasks on screen while revealed are acknowledged as read, with no tab switch first
        Message shown = (Message) list.getItemAtPosition(list.getFirstVisiblePosition());
        // Polls bob's view of the message and idles the main looper each round so the screen can
        // send its acknowledgement. readCount 1 means the task was marked read while the panel was
        // open.
        TestSupport.waitFor("the read receipt", () -> {
            idle(500);
            return TestUsers.call(bob, "message/show", "{message:'" + shown.id + "'}").getInt("readCount") == 1;
        });
        // An upward drag of the same distance hides the panel again.
        drag(panel, -400);
        assertEquals(0, groupsTop(home));

        // scrolling to the end pages in the older tasks
        list.setSelection(list.getCount() - 1);
        TestSupport.waitFor("the older tasks", () -> list.getCount() == 32);
        java.util.Set<String> texts = new java.util.HashSet<>();
        // Both the oldest and the newest task text must be in the list, so the two pages cover
        // both ends.
        for (int i = 0; i < 32; i++) texts.add(((Message) list.getItemAtPosition(i)).text);
        assertTrue(texts.contains("Task 1") && texts.contains("Task 32"));

        // each list keeps its scroll place
        list.setSelection(10);
        idle(100);
        sent.performClick();
        idle(100);
        // Sent holds only the one task the signed-in user sent.
        assertEquals(1, list.getCount());
        assertEquals("Report", ((Message) list.getItemAtPosition(0)).text);
        mine.performClick();
        idle(100);
        assertEquals(10, list.getFirstVisiblePosition());

        // a task row opens its detail, the profile button the user info screen
        list.getChildAt(0).performClick();
        Intent detail = shadowOf(home).getNextStartedActivity();
        assertEquals(TaskDetailListActivity.class.getName(), detail.getComponent().getClassName());
        home.findViewById(R.id.directory_task_list_profile).performClick();
        assertEquals(InfoActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        // a launch from a notification goes to the group, or to the task
        Intent toGroup = new Intent().putExtra("groupIdFromNotification", group);
        TaskListActivity fromPush = Robolectric.buildActivity(TaskListActivity.class, toGroup).setup().get();
        Intent chat = shadowOf(fromPush).getNextStartedActivity();
        assertEquals(MessageListActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(group, chat.getStringExtra("groupId"));
        // Adding a message id makes the launch open the task detail for that task instead.
        Intent toTask = new Intent().putExtra("groupIdFromNotification", group).putExtra("messageIdFromNotification", shown.id);
        TaskListActivity fromTaskPush = Robolectric.buildActivity(TaskListActivity.class, toTask).setup().get();
        TaskDetailListActivity task = TestSupport.nextScreen(fromTaskPush, TaskDetailListActivity.class);
        assertEquals(shown.id, task.getMessage().id);
    }
}
