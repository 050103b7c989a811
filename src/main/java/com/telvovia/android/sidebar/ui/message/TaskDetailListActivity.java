/*
 * Shows one task message and the receipts posted against it as a single sorted list. onCreate
 * decodes the message from the intent and seeds the adapter with fixed rows: header, sent and
 * loading. It also builds read, done and closed summary rows, which are added only when they have
 * something to show. While the screen is started, the sync client streams receipt batches into
 * onCreate(List). That method folds them into per-user read and done maps, the latest remind,
 * thanks and close state, and image rows. sortAdapter then rebuilds the summary rows and the
 * remind and thanks buttons. Only the sender of the message ever gets remind or thanks enabled.
 */
package com.telvovia.android.sidebar.ui.message;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.telvovia.android.sidebar.Application;
import com.telvovia.android.sidebar.AppConfig;
import com.telvovia.android.sidebar.R;
import com.telvovia.android.sidebar.api.ApiError;
import com.telvovia.android.sidebar.api.CollectionListener;
import com.telvovia.android.sidebar.api.LoadState;
import com.telvovia.android.sidebar.api.SyncClient;
import com.telvovia.android.sidebar.api.TrackingHandler;
import com.telvovia.android.sidebar.api.request.FilterMessageReceipt;
import com.telvovia.android.sidebar.model.Message;
import com.telvovia.android.sidebar.model.MessageStatus;
import com.telvovia.android.sidebar.model.Receipt;
import com.telvovia.android.sidebar.ui.BaseHeaderActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class TaskDetailListActivity extends BaseHeaderActivity implements CollectionListener<Receipt>, MessageListSupplier
    {
    /**
     * Ids for the rows this screen builds itself rather than receives; onIdChange matches
     * CLOSED_ID to find the closed row.
     */
    public static final String CLOSED_ID = "Closed";
    public static final String DONE_COUNT_ID = "DoneCount";
    public static final String HEADER_ID = "TaskDetailHeader";
    public static final String READ_COUNT_ID = "ReadCount";
    public static final String SENT_ID = "Send";
    private static final String TAG = "TaskDetailActivity";

    private MessageReceiptAdapter adapter;
    Message message;
    /**
     * True when the current user sent the message; set once in onCreate, it gates the read and
     * done summary rows.
     */
    private boolean sentByUs;
    /**
     * Assignee user id to that user's latest done receipt; an entry goes on undo and when the user
     * is no longer in message.doneAssignees.
     */
    private Map userToDoneReceipt;
    /**
     * Assignee user id to the last read receipt seen for that user; a later read replaces it with
     * no time check, and entries are never removed.
     */
    private Map userToReadReceipt;
    private ExpandableMessageReceipt closedMessageReceipt = null;
    /**
     * Id of the real done receipt behind the closed row, so onIdChange can copy the server time
     * onto the row; null after an undo.
     */
    private String closedMessageReceiptOriginalId = null;
    private ExpandableMessageReceipt readCountMessageReceipt;
    private ExpandableMessageReceipt doneMessageReceipt;
    /**
     * Loading row, removed by onLoadState once loading has finished.
     */
    private Receipt moreMessageReceipt;
    private Receipt headerMessageReceipt;
    /**
     * Newest remind or undo-remind receipt; enableButtons shows the reminder as sent only when
     * this holds a remind.
     */
    Receipt remindMessageReceipt = null;
    /**
     * Newest thanks or undo-thanks receipt, used the same way for the thanks button.
     */
    Receipt thanksMessageReceipt = null;

    /**
     * Both flags are recomputed on every enableButtons call.
     */
    boolean remindEnabled = false;
    boolean thanksEnabled = false;

    public Message getMessage() {
        return message;
    }

    @Override
    public void onCreate(Bundle inState)
    {
        dateTimeUpdaterEnabled = true;
        super.onCreate(inState);

        setContentView(R.layout.message_task_detail);
        noHeaderButton();
        dialogStyleHeader();
        hideHeaderDivider();
        setBackAnim(R.anim.stay_steady, R.anim.unzoom_to_middle);

        Intent intent = getIntent();

        // Malformed JSON falls back to an empty Message instead of closing the screen.
        try {
            message = new Message(new JSONObject(intent.getStringExtra("messageJSON")));
        }
        catch (JSONException e) {
            Log.e(TAG, "unable to decode JSON", e);
            message = new Message();
        }

        // TextUtils.equals also treats two null ids as equal.
        sentByUs = TextUtils.equals(message.from.id, AppConfig.getInstance().getUser().id);

        userToDoneReceipt = new HashMap();
        userToReadReceipt = new HashMap();

        // insert adapter
        ListView list = (ListView)findViewById(android.R.id.list);
        adapter = new MessageReceiptAdapter(this, list, new ArrayList<com.telvovia.android.sidebar.model.Receipt>());
        list.setAdapter(adapter);

        // createdAt is in seconds; the code multiplies it by 1000 to build a Date.
        headerMessageReceipt = new Receipt();
        headerMessageReceipt.id = HEADER_ID;
        headerMessageReceipt.operationStatus = MessageStatus.OTHER;
        headerMessageReceipt.createdAt = 0L;
        headerMessageReceipt.message = message.id;
        adapter.add(headerMessageReceipt);

        Receipt sendMessageReceipt = new Receipt();
        sendMessageReceipt.id = SENT_ID;
        sendMessageReceipt.operationStatus = MessageStatus.OTHER;
        // The sent row gets time 1, one above the header's 0.
        sendMessageReceipt.createdAt = 1L;
        sendMessageReceipt.message = message.id;
        adapter.add(sendMessageReceipt);

        // The read, done and closed rows are built but not added; sortAdapter and onCreate(List)
        // add them once they have content.
        readCountMessageReceipt = new ExpandableMessageReceipt(this);
            readCountMessageReceipt.id = READ_COUNT_ID;
            readCountMessageReceipt.operationStatus = MessageStatus.OTHER;
            readCountMessageReceipt.message = message.id;

        doneMessageReceipt = new ExpandableMessageReceipt(this);
        doneMessageReceipt.id = DONE_COUNT_ID;
        doneMessageReceipt.operationStatus = MessageStatus.OTHER;
        doneMessageReceipt.message = message.id;

        closedMessageReceipt = new ExpandableMessageReceipt(this);
        closedMessageReceipt.id = CLOSED_ID;
        closedMessageReceipt.operationStatus = MessageStatus.OTHER;
        closedMessageReceipt.message = message.id;

        moreMessageReceipt = new Receipt();
        moreMessageReceipt.id = "more";
        moreMessageReceipt.operationStatus = MessageStatus.OTHER;
        // Long.MAX_VALUE / 1000 is the largest value whose multiplication by 1000 to milliseconds
        // stays inside a long without overflow.
        moreMessageReceipt.createdAt = Long.MAX_VALUE / 1000L;
        moreMessageReceipt.message = message.id;
        adapter.add(moreMessageReceipt);

        LinearLayout addPhotoButton = (LinearLayout)findViewById(R.id.message_task_detail_add_photo_layout);
        addPhotoButton.setOnClickListener(new AddPhotoClickListener(this));
        LinearLayout sendRemindButton = (LinearLayout)findViewById(R.id.message_task_detail_send_reminder_layout);
        sendRemindButton.setOnClickListener(new RemindClickListener(this));
        LinearLayout sendThanksButton = (LinearLayout)findViewById(R.id.message_task_detail_send_thanks_layout);
        sendThanksButton.setOnClickListener(new ThanksClickListener(this));

        // Sets the initial button state before any receipt has arrived.
        enableButtons();
    }

    /**
     * Sends a new receipt with the given action for the message. Only the four remind and thanks
     * actions and their undos also log a tracking event; any other action is sent untracked.
     */
    static void sendReceipt(Message message, int action) {
        new Receipt(message.id, action).send();
        if (action == Receipt.ACTION_TASK_REMIND) {
            TrackingHandler.getInstance().trackMessageEvent("DoTaskSendReminder", message);
        } else if (action == Receipt.ACTION_TASK_UNDO_REMIND) {
            TrackingHandler.getInstance().trackMessageEvent("DoTaskUndoReminder", message);
        } else if (action == Receipt.ACTION_TASK_THANKS) {
            TrackingHandler.getInstance().trackMessageEvent("DoTaskSendThanks", message);
        } else if (action == Receipt.ACTION_TASK_UNDO_THANKS) {
            TrackingHandler.getInstance().trackMessageEvent("DoTaskUndoThanks", message);
        }
    }

    /**
     * Returns the full names of every user in the read map, sorted and joined by newlines; for
     * example, readers Zoe and Ann give Ann, a newline, then Zoe. An empty map gives an empty
     * string.
     */
    public String getReadList() {
        String[] names = new String[userToReadReceipt.size()];
        int i = 0;
        for (Receipt receipt : (Collection<Receipt>) userToReadReceipt.values()) {
            names[i] = receipt.user.profile.fullName;
            i++;
        }

        Arrays.sort(names);

        return TextUtils.join("\n", names);
    }

    /**
     * Same as getReadList, but over the done map.
     */
    public String getDoneList() {
        String[] names = new String[userToDoneReceipt.size()];
        int i = 0;
        for (Receipt receipt : (Collection<Receipt>) userToDoneReceipt.values()) {
            names[i] = receipt.user.profile.fullName;
            i++;
        }

        Arrays.sort(names);

        return TextUtils.join("\n", names);
    }

    @Override
    public void onStart()
    {
        super.onStart();

        // Subscribes to this message's receipts, passing in the adapter's current items. It is
        // paired with stopListening in onStop, so batches arrive only while the screen is started.
        SyncClient.getInstance().getAndListen(new FilterMessageReceipt(message.id), adapter.getAllItems(), this);
    }

    @Override
    public void onStop()
    {
        SyncClient.getInstance().stopListening(this);

        super.onStop();
    }

    @Override
    public void onResume()
    {
        super.onResume();

        Intent intent = getIntent();

        // trackFrom comes from the launching intent and may be absent.
        TrackingHandler.getInstance().trackEvent(
            "ViewTaskDetail",
            com.google.common.collect.ImmutableMap.of("message", message.id, "from", intent.getStringExtra("trackFrom")));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch(item.getItemId())
        {
            // The home button just finishes the screen; every other item goes to the base class.
            case android.R.id.home:
                finish();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        SyncClient.getInstance().stopListening(this);
    }

    /**
     * Handles each batch of new receipts. Every receipt not in STARTED state is added to the
     * message as a temporary receipt and marks the summary rows for rebuilding. Its action then
     * decides which state it changes. Done, undo, remind and thanks receipts take effect only when
     * their createdAt is strictly later than the time already held.
     */
    @Override
    public void onCreate(List<Receipt> receipts)
    {
        boolean updateMessage = false;

        // Batches that arrive before the adapter exists are ignored.
        if (adapter != null) {
            for (Receipt receipt : receipts)
            {
                if (receipt.operationStatus != MessageStatus.STARTED) {
                    message.addTemporaryReceipt(receipt);
                    updateMessage = true;
                }

                // done
                if (receipt.action == Receipt.ACTION_TASK_DONE) {
                    // A done from the message's sender, on a message not addressed to us, closes
                    // the task; any other done counts only when it comes from an assignee.
                    if (TextUtils.equals(receipt.user.id, message.from.id) && !message.isForUs()) {
                        // Seconds become milliseconds for Date; for example, createdAt 90 becomes
                        // 90000 ms.
                        Date existingDate = new Date((closedMessageReceipt != null ? closedMessageReceipt.createdAt : 0L) * 1000L);

                        if (new Date(receipt.createdAt * 1000L).after(existingDate)) {
                            // The row is removed and re-added so the adapter picks up its new time
                            // and text.
                            adapter.remove(closedMessageReceipt);
                            closedMessageReceipt.createdAt = receipt.createdAt;
                            // When we sent the message, the closer is shown as me; otherwise it is
                            // the display name of the receipt's user.
                            closedMessageReceipt.text = getString(R.string.message_task_detail_closed_by) + " " + (sentByUs ? getString(R.string.global_me_lower) : receipt.user.displayName());
                            closedMessageReceiptOriginalId = receipt.id;
                            adapter.add(closedMessageReceipt);
                        }

                    } else if (message.assignees.contains(receipt.user.id)) {
                        Receipt doneReceipt = (Receipt)userToDoneReceipt.get(receipt.user.id);

                        Date existingDate = new Date((doneReceipt != null ? doneReceipt.createdAt : 0L) * 1000L);

                        if (new Date(receipt.createdAt * 1000L).after(existingDate)) {
                            userToDoneReceipt.put(receipt.user.id, receipt);
                            // The done row's text and count are rebuilt later, in sortAdapter.
                            adapter.update(doneMessageReceipt);
                        }

                    }

                // undo done
                } else if (receipt.action == Receipt.ACTION_TASK_UNDO_DONE) {
                    if (TextUtils.equals(receipt.user.id, message.from.id) && !message.isForUs()) {
                        Date existingDate = new Date((closedMessageReceipt != null ? closedMessageReceipt.createdAt : 0L) * 1000L);

                        if (new Date(receipt.createdAt * 1000L).after(existingDate)) {
                            // Clearing the original id stops onIdChange from moving the closed
                            // row. The undo's time is kept, so only a later done shows the row
                            // again.
                            closedMessageReceiptOriginalId = null;
                            adapter.remove(closedMessageReceipt);
                            closedMessageReceipt.createdAt = receipt.createdAt;
                        }

                    } else if (message.assignees.contains(receipt.user.id)) {
                        Receipt doneReceipt = (Receipt)userToDoneReceipt.get(receipt.user.id);

                        Date existingDate = new Date((doneReceipt != null ? doneReceipt.createdAt : 0L) * 1000L);

                        if (new Date(receipt.createdAt * 1000L).after(existingDate)) {
                            // Dropping the entry removes the user from the done count and from the
                            // done list.
                            userToDoneReceipt.remove(receipt.user.id);
                            adapter.update(doneMessageReceipt);
                        }

                    }

                // reminder
                } else if (receipt.action == Receipt.ACTION_TASK_REMIND) {
                    // Remind and undo-remind share one slot holding the newest of either. A newer
                    // remind replaces the shown row; a newer undo removes it and adds nothing.
                    if (remindMessageReceipt == null || new Date(receipt.createdAt * 1000L).after(new Date(remindMessageReceipt.createdAt * 1000L))) {
                        if (remindMessageReceipt != null) {
                            adapter.remove(remindMessageReceipt);
                        }
                        remindMessageReceipt = receipt;
                        adapter.add(remindMessageReceipt);
                    }

                // undo reminder
                } else if (receipt.action == Receipt.ACTION_TASK_UNDO_REMIND) {
                    if (remindMessageReceipt == null || new Date(receipt.createdAt * 1000L).after(new Date(remindMessageReceipt.createdAt * 1000L))) {
                        if (remindMessageReceipt != null) {
                            adapter.remove(remindMessageReceipt);
                        }
                        remindMessageReceipt = receipt;
                    }

                // thanks
                } else if (receipt.action == Receipt.ACTION_TASK_THANKS) {
                    // Thanks and undo-thanks share a slot in the same way as reminders.
                    if (thanksMessageReceipt == null || new Date(receipt.createdAt * 1000L).after(new Date(thanksMessageReceipt.createdAt * 1000L))) {
                        if (thanksMessageReceipt != null) {
                            adapter.remove(thanksMessageReceipt);
                        }
                        thanksMessageReceipt = receipt;
                        adapter.add(thanksMessageReceipt);
                    }

                // undo thanks
                } else if (receipt.action == Receipt.ACTION_TASK_UNDO_THANKS) {
                    if (thanksMessageReceipt == null || new Date(receipt.createdAt * 1000L).after(new Date(thanksMessageReceipt.createdAt * 1000L))) {
                        if (thanksMessageReceipt != null) {
                            adapter.remove(thanksMessageReceipt);
                        }
                        thanksMessageReceipt = receipt;
                    }

                // read
                } else if (receipt.action == Receipt.ACTION_READ) {
                    // Read receipts from users who are not assignees are ignored.
                    if (message.assignees.contains(receipt.user.id)) {
                        userToReadReceipt.put(receipt.user.id, receipt);
                    }

                } else if (showReceipt(receipt)) {
                    adapter.add(receipt);
                }

            }

            // An empty batch skips both the cleanup and the re-sort.
            if (receipts.size() != 0) {
                List<String> doneAssignees = message.doneAssignees;

                // drop done receipts of users no longer in the message's done list
                Iterator<Map.Entry<String, Receipt>> it = userToDoneReceipt.entrySet().iterator();
                // Iterator.remove is used because removing from the map inside a for-each loop
                // would throw ConcurrentModificationException.
                while (it.hasNext()) {
                    Map.Entry<String, Receipt> pair = it.next();
                    String account_id = pair.getKey();
                    if (!doneAssignees.contains(account_id)) {
                        it.remove();
                    }
                }

                // Summary rows are rebuilt only if at least one receipt in the batch was not
                // STARTED.
                sortAdapter(updateMessage);
            }
        }
    }

    /**
     * Image receipts are the only actions shown as rows of their own.
     */
    private boolean showReceipt(Receipt r)
    {
        if (r.action == Receipt.ACTION_IMAGE) {
            return true;
        }
        else {
            return false;
        }
    }

    /**
     * When updateMessage is true, refreshes the header and recomputes the read row, the done row
     * and the buttons. In every case it then sorts the adapter and refreshes the view of each
     * item, so a batch with only image rows still re-sorts.
     */
    private void sortAdapter(boolean updateMessage) {

        if (updateMessage) {
            updateMessage(message);

            // The read row is always removed first. It comes back only when we sent the message
            // and at least one assignee has read it.
            adapter.remove(readCountMessageReceipt);
            if (sentByUs) {
                if (userToReadReceipt.size() > 0) {
                    readCountMessageReceipt.expandable = true;
                    // With a single assignee the row names the reader. Otherwise it shows a count
                    // such as 2 out of 5 assignees and expands to the sorted names.
                    if (message.assignees.size() == 1) {
                        readCountMessageReceipt.text = (getString(R.string.message_task_detail_seen_by) + " " + getReadList());
                        readCountMessageReceipt.expandable = false;
                    }
                    else {
                        readCountMessageReceipt.text = (getString(R.string.message_task_detail_seen_by) + " " + userToReadReceipt.size() + " " + getString(R.string.message_task_detail_out_of) + " " + message.assignees.size());
                        readCountMessageReceipt.expandable = true;
                        readCountMessageReceipt.expandText = (getReadList());
                    }
                    // The row takes the newest read time, starting from 0; for example, reads at
                    // 50 and 80 give 80.
                    readCountMessageReceipt.createdAt = 0L;
                    for (Receipt receipt: (Collection<Receipt>)userToReadReceipt.values()) {
                        Date existingDate = new Date(readCountMessageReceipt.createdAt * 1000L);
                        if (new Date(receipt.createdAt * 1000L).after(existingDate)) {
                            readCountMessageReceipt.createdAt = receipt.createdAt;
                        }
                    }
                    adapter.add(readCountMessageReceipt);
                }
            }

            adapter.remove(doneMessageReceipt);
            if (sentByUs) {
                // Counts only done receipts whose user is still in doneAssignees.
                int doneSize = 0;

                for (Receipt doneReceipt : (Collection<Receipt>)userToDoneReceipt.values()) {
                    if (message.doneAssignees.contains(doneReceipt.user.id)) {
                        doneSize++;
                    }
                }

                if (doneSize > 0) {
                    if (message.assignees.size() == 1) {
                        // For a single-assignee task addressed to us the row says me; otherwise it
                        // lists the names from the done map.
                        doneMessageReceipt.text = (getString(R.string.message_task_detail_done_by) + " " + (message.isForUs() ? getString(R.string.global_me_lower) : getDoneList()));
                        doneMessageReceipt.expandable = false;
                    }
                    else {
                        doneMessageReceipt.text = (getString(R.string.message_task_detail_done_by) + " " +  doneSize + " " + getString(R.string.message_task_detail_out_of) + " " + message.assignees.size());
                        doneMessageReceipt.expandable = true;
                        doneMessageReceipt.expandText = (getDoneList());
                    }
                    // Like the read row, the done row takes the newest done time.
                    doneMessageReceipt.createdAt = 0L;
                    for (Receipt doneReceipt: (Collection<Receipt>)userToDoneReceipt.values()) {
                        Date existingDate = new Date(doneMessageReceipt.createdAt * 1000L);
                        if (new Date(doneReceipt.createdAt * 1000L).after(existingDate)) {
                            doneMessageReceipt.createdAt = doneReceipt.createdAt;
                        }
                    }
                    adapter.add(doneMessageReceipt);
                }
            }

            // The buttons depend on the done, remind and thanks state just updated.
            enableButtons();
        }

        adapter.sort();
        for (int i = 0; i < adapter.getCount(); i++) {
            adapter.updateView((Receipt)adapter.getItem(i));
        }
    }

    /**
     * Sets the remind and thanks flags, icons and label colours from the message state. Remind is
     * off once the task is closed or done by everyone, or when it is addressed to us. Thanks is
     * off until someone has a done receipt, or when it is addressed to us. An enabled button shows
     * the sent form only when its slot holds the action itself rather than its undo. Disabled
     * branches leave the label text as it was.
     */
    private void enableButtons() {
        ImageView remindButton = (ImageView) findViewById(R.id.message_task_detail_send_reminder);
        TextView remindLabel = (TextView) findViewById(R.id.message_task_detail_send_reminder_label);
        ImageView thanksButton = (ImageView) findViewById(R.id.message_task_detail_send_thanks);
        TextView thanksLabel = (TextView) findViewById(R.id.message_task_detail_send_thanks_label);

        String accountId = AppConfig.getInstance().getUser().id;

        if (TextUtils.equals(message.from.id, accountId)) {
            boolean forUs = message.isForUs();
            if (message.isClosed() || message.isDoneByEveryone() || forUs) {
                remindEnabled = false;
                remindButton.setImageResource(R.drawable.ic_remind_disabled);
                remindLabel.setTextColor(getResources().getColor(R.color.inactive_text));
            } else {
                remindEnabled = true;
                if (remindMessageReceipt != null && remindMessageReceipt.action == Receipt.ACTION_TASK_REMIND) { //remind most recent receipt action
                    remindLabel.setText(R.string.message_task_detail_sent_reminder);
                    remindButton.setImageResource(R.drawable.ic_remind);
                    remindLabel.setTextColor(getResources().getColor(R.color.active_text));
                } else {
                    remindLabel.setText(R.string.message_task_detail_send_reminder);
                    remindButton.setImageResource(R.drawable.ic_remind_disabled);
                    remindLabel.setTextColor(getResources().getColor(R.color.primary_text));
                }
            }

            if (userToDoneReceipt.isEmpty() || forUs) {
                thanksEnabled = false;
                thanksButton.setImageResource(R.drawable.ic_thanks_disabled);
                thanksLabel.setTextColor(getResources().getColor(R.color.inactive_text));
            } else {
                thanksEnabled = true;
                if (thanksMessageReceipt != null && thanksMessageReceipt.action == Receipt.ACTION_TASK_THANKS) { //thank most recent receipt action
                    thanksLabel.setText(R.string.message_task_detail_sent_thanks);
                    thanksButton.setImageResource(R.drawable.ic_thanks);
                    thanksLabel.setTextColor(getResources().getColor(R.color.active_text));
                } else {
                    thanksLabel.setText(R.string.message_task_detail_send_thanks);
                    thanksButton.setImageResource(R.drawable.ic_thanks_disabled);
                    thanksLabel.setTextColor(getResources().getColor(R.color.primary_text));
                }
            }

        } else {
            remindEnabled = false;
            remindButton.setImageResource(R.drawable.ic_remind_disabled);
            remindLabel.setTextColor(getResources().getColor(R.color.inactive_text));

            thanksEnabled = false;
            thanksButton.setImageResource(R.drawable.ic_thanks_disabled);
            thanksLabel.setTextColor(getResources().getColor(R.color.inactive_text));
        }
    }

    /**
     * This screen ignores receipt updates and deletions.
     */
    @Override
    public void onUpdate(List<Receipt> receipts) {

    }

    @Override
    public void onDelete(List<Receipt> receipts) {

    }

    /**
     * Called when a locally created receipt gets its server id. For non-image receipts, the row
     * with the old id takes the server time and status. The closed row takes the time too if it
     * came from that receipt. Image rows are handed to the adapter to re-key. Either way the
     * summary rows are then rebuilt.
     */
    @Override
    public void onIdChange(Receipt receipt, String oldId)
    {
        if (receipt.action != Receipt.ACTION_IMAGE) {
            for (Receipt r : (List<Receipt>) adapter.getAllItems()) {
                if (TextUtils.equals(r.id, oldId)) {
                    r.createdAt = receipt.createdAt;
                    r.operationStatus = receipt.operationStatus;
                } else if (TextUtils.equals(r.id, CLOSED_ID) && TextUtils.equals(oldId, closedMessageReceiptOriginalId)) {
                    r.createdAt = receipt.createdAt;
                }
            }

            // The local copy is dropped by its old id before the server copy is added.
            message.removeLocalReceipt(oldId);
            message.addTemporaryReceipt(receipt);

        } else {
            adapter.idChange(receipt, oldId);
        }

        sortAdapter(true);
    }

    @Override
    public void onServer(boolean up, ApiError reason)
    {
        // Shows the app's network toast for the up or down state; the error reason is not used.
        Application.getInstance().networkToast(this, up);
    }

    @Override
    public void onLoadState(LoadState loadState)
    {
        // Either loaded state removes the loading row; other states leave it in place.
        if (loadState == LoadState.LOADED || loadState == LoadState.FULLY_LOADED) {
            adapter.remove(moreMessageReceipt);
        }
    }

    @Override
    public void readMessage(Message message) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful add-photo result that carries data sends an image message. It is
        // posted with a 100 ms delay on the app's delay handler.
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_ADD_CHAT_PHOTO && data != null) {
            Application.getInstance().getDelayHandler().postDelayed(new SendImageMessageTask(this, data), 100L);
        }
    }

    @Override
    public void updateMessage(Message message) {
        adapter.remove(headerMessageReceipt);
        adapter.insert(headerMessageReceipt, 0);
        enableButtons();
    }
}
