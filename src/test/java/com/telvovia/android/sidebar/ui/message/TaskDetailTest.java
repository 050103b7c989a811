/*
 * Robolectric tests drive the task detail screen, as the task's sender and as an assignee, while
 * the other user acts through direct server calls. open() reaches a task from the home screen's
 * list. shows() redraws each detail row to find a text, and task() and counter() read the server's
 * view of a task or a user. The tests check both the screen and the open and sent task counts of
 * both users after each done, undo, reminder, thanks, photo and close.
 */
package com.telvovia.android.sidebar.ui.message;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.telvovia.android.sidebar.AppConfig;
import com.telvovia.android.sidebar.R;
import com.telvovia.android.sidebar.TestSupport;
import com.telvovia.android.sidebar.TestUsers;
import com.telvovia.android.sidebar.model.Message;
import com.telvovia.android.sidebar.ui.directory.TaskListActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Collections;

/** J12: the task detail, as the sender and as an assignee, with the other user acting at the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class TaskDetailTest {

    /** Opens the task with this text from the home screen's My or Sent tasks. */
    private static TaskDetailListActivity open(String text, boolean sent) {
        // The home list shows My tasks unless the sent button is clicked. The row is found with
        // ConvertToTaskTest.row by text and task type.
        TaskListActivity home = Robolectric.buildActivity(TaskListActivity.class).setup().get();
        if (sent) ((Button) home.findViewById(R.id.directory_task_list_sent_tasks)).performClick();
        ListView list = home.findViewById(android.R.id.list);
        ConvertToTaskTest.row(list, text, Message.TYPE_TASK).performClick();
        return TestSupport.nextScreen(home, TaskDetailListActivity.class);
    }

    /** Whether a row of the detail, drawn afresh, reads this text. */
    private static boolean shows(TaskDetailListActivity detail, String text) {
        ListView list = detail.findViewById(android.R.id.list);
        for (int i = 0; i < list.getCount(); i++) {
            // getView with a null convert view builds each row afresh, so rows scrolled out of
            // view are read too.
            TextView action = list.getAdapter().getView(i, null, list).findViewById(R.id.message_task_detail_list_entry_action);
            if (action != null && action.getText().toString().startsWith(text)) return true;
        }
        return false;
    }

    private static JSONObject task(String user, String id) throws Exception {
        return TestUsers.call(user, "message/show", "{message:'" + id + "'}");
    }

    /**
     * Reads a counter field from the user that user/update returns for an empty body.
     */
    private static int counter(String user, String name) throws Exception {
        return TestUsers.call(user, "user/update", "{}").getInt(name);
    }

    @Test
    public void senderRemindsThanksAddsPhotoAndCloses() throws Exception {
        String me = TestUsers.signIn("555 500 0021", "Org").id;
        String bob = TestUsers.other("555 500 0022", "Bob Twelve");
        String group = TestUsers.group("Crew", 1, bob);
        // A task message with Bob as its only assignee, sent through the client so the sender is
        // the signed-in user.
        new Message(group, "Paint the wall", null, true, Collections.singletonList(bob)).send();
        TestSupport.waitFor("the sent task", () -> AppConfig.getInstance().getUser().openSentTaskCount == 1);

        TaskDetailListActivity detail = open("Paint the wall", true);
        String id = detail.getMessage().id;
        // The detail is not read until its sent row shows.
        TestSupport.waitFor("the sent row", () -> shows(detail, "Task sent by"));

        detail.findViewById(R.id.message_task_detail_send_reminder_layout).performClick();
        // The reminder reaches the server as one entry in the task's lastReceipts.
        TestSupport.waitFor("the reminder", () -> task(bob, id).getJSONArray("lastReceipts").length() == 1);
        TestSupport.waitFor("the reminder shown", () -> ((TextView) detail.findViewById(R.id.message_task_detail_send_reminder_label))
                .getText().toString().equals("Reminder Sent"));

        // Bob marks the task done with a read of action 3, so the test can go on only once the
        // detail shows his done row.
        TestUsers.call(bob, "message/read", "{messages:[{message:'" + id + "',action:3}]}");
        TestSupport.waitFor("Bob's done", () -> shows(detail, "Done by Bob Twelve"));
        detail.findViewById(R.id.message_task_detail_send_thanks_layout).performClick();
        // The thanks is counted in the receipt summary as action 4 with a count of one.
        TestSupport.waitFor("the thanks", () -> task(bob, id).getJSONObject("receiptSummary").toString().contains("{\"action\":4,\"count\":1}"));

        // a photo added to the task goes up as an image receipt and shows as a row with its picture
        detail.findViewById(R.id.message_task_detail_add_photo_layout).performClick();
        // Add photo starts the image message screen; the test supplies that screen's result, a
        // local JPEG path and a caption, without running it.
        Intent pick = shadowOf(detail).getNextStartedActivity();
        assertEquals(NewImageMessageActivity.class.getName(), pick.getComponent().getClassName());
        File photo = File.createTempFile("wall", ".jpg");
        javax.imageio.ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", photo);
        shadowOf(detail).receiveResult(pick, Activity.RESULT_OK,
                new Intent().putExtra("localPath", photo.getPath()).putExtra("caption", "Wall done"));
        TestSupport.idle(100);
        TestSupport.waitFor("the photo row", () -> shows(detail, "You added a photo"));
        // The photo is stored with its caption and an http original URL.
        TestSupport.waitFor("the stored photo", () -> task(bob, id).toString().contains("\"caption\":\"Wall done\",\"original\":\"http"));

        // with all done the sender's button reopens after a confirm, then a done closes the task
        detail.findViewById(R.id.message_task_detail_header_item_button).performClick();
        // Because Bob is done, the header button first asks to reopen, and the test confirms it.
        AlertDialog confirm = TestSupport.alert();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Reopening clears doneAssignees and puts the task back among Bob's open tasks.
        TestSupport.waitFor("the reopened task", () -> task(bob, id).getJSONArray("doneAssignees").length() == 0
                && counter(bob, "myOpenTaskCount") == 1);
        // The header button changes to done once the local task is no longer done by everyone.
        TestSupport.waitFor("the done button", () -> !detail.getMessage().isDoneByEveryone());
        // receipts are stamped in seconds, and a done only closes after the reopen's second
        TestSupport.nextSecond();
        detail.findViewById(R.id.message_task_detail_header_item_button).performClick();
        TestSupport.waitFor("the closed row", () -> shows(detail, "Closed by me"));
        // Closing records the sender as the one done assignee.
        assertEquals("[\"" + me + "\"]", task(bob, id).getJSONArray("doneAssignees").toString());
        TestSupport.waitFor("the counts", () -> AppConfig.getInstance().getUser().openSentTaskCount == 0
                && counter(bob, "myOpenTaskCount") == 0);
    }

    @Test
    public void assigneeDoneAndUndoThenSenderClosesMoveTheOpenCounts() throws Exception {
        String me = TestUsers.signIn("555 500 0023", "Org").id;
        String bob = TestUsers.other("555 500 0024", "Bob Thirteen");
        String group = TestUsers.group("Crew", 1, bob);
        // Bob creates a type-3 task with the signed-in user as its only assignee; its server id is
        // kept.
        String id = TestUsers.call(bob, "message/create", "{group:'" + group
                + "',type:3,text:'Fix the sink',assignees:['" + me + "']}").getString("id");
        TestSupport.waitFor("my open task", () -> AppConfig.getInstance().getUser().myOpenTaskCount == 1);
        TaskDetailListActivity detail = open("Fix the sink", false);

        detail.findViewById(R.id.message_task_detail_header_item_button).performClick();
        TestSupport.waitFor("my done", () -> task(bob, id).getJSONArray("doneAssignees").toString().equals("[\"" + me + "\"]"));
        // Because the user is the only assignee, their done also takes the task off Bob's open
        // sent count.
        TestSupport.waitFor("no open task", () -> AppConfig.getInstance().getUser().myOpenTaskCount == 0
                && counter(bob, "openSentTaskCount") == 0);
        // The button does an undo once the task counts as done by us.
        TestSupport.waitFor("the undo button", () -> detail.getMessage().isDoneByUs());
        detail.findViewById(R.id.message_task_detail_header_item_button).performClick();
        TestSupport.waitFor("my undo", () -> task(bob, id).getJSONArray("doneAssignees").length() == 0);
        TestSupport.waitFor("the open task again", () -> AppConfig.getInstance().getUser().myOpenTaskCount == 1
                && counter(bob, "openSentTaskCount") == 1);

        // the sender's done closes it for the assignee too, whose button then only explains
        TestUsers.call(bob, "message/read", "{messages:[{message:'" + id + "',action:3}]}");
        TestSupport.waitFor("the closed task", () -> detail.getMessage().isClosed());
        TestSupport.waitFor("no open task", () -> AppConfig.getInstance().getUser().myOpenTaskCount == 0
                && counter(bob, "openSentTaskCount") == 0);
        // On a closed task the assignee's button only shows an alert titled "Task Closed".
        detail.findViewById(R.id.message_task_detail_header_item_button).performClick();
        assertEquals("Task Closed", shadowOf(TestSupport.alert()).getTitle().toString());
    }

    @Test
    public void assigneeDoneOnATaskForTwoLeavesTheSentCountAlone() throws Exception {
        String me = TestUsers.signIn("555 500 0025", "Org").id;
        String bob = TestUsers.other("555 500 0026", "Bob Fourteen");
        String group = TestUsers.group("Crew", 1, bob);
        // The task is assigned to both the user and Bob, so the user's done leaves it open for
        // Bob.
        TestUsers.call(bob, "message/create", "{group:'" + group
                + "',type:3,text:'Wash the van',assignees:['" + me + "','" + bob + "']}");
        TestSupport.waitFor("my open task", () -> AppConfig.getInstance().getUser().myOpenTaskCount == 1);
        TaskDetailListActivity detail = open("Wash the van", false);

        detail.findViewById(R.id.message_task_detail_header_item_button).performClick();
        // Asserted right after the click with no wait, so the user's open count falls at once. The
        // user's sent count stays zero because the user sent no task.
        assertEquals(0, AppConfig.getInstance().getUser().myOpenTaskCount);
        assertEquals(0, AppConfig.getInstance().getUser().openSentTaskCount);
    }
}
