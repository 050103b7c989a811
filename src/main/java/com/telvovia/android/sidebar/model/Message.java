/*
 * Models a chat message or task and derives task state from its receipts. fromJSON fills it from
 * server JSON, while the group/text constructor builds an outgoing message that send() numbers,
 * queues through SyncClient and reports to TrackingHandler. Receipts live in lastReceipts;
 * buildDoneAssignees sorts them by time and replays done and undo-done actions into doneAssignees,
 * which isClosed, isDoneByUs and isDoneByEveryone read. addLocalReceipt compares those checks
 * before and after adding a receipt to move the open-task counters on the group membership and on
 * the current user.
 */
package com.telvovia.android.sidebar.model;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.telvovia.android.sidebar.AppConfig;
import com.telvovia.android.sidebar.R;
import com.telvovia.android.sidebar.api.SyncClient;
import com.telvovia.android.sidebar.api.TrackingHandler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Message extends SidebarObject {
    public static final int TYPE_TEXT = 1;
    public static final int TYPE_SYSTEM = 2;
    public static final int TYPE_TASK = 3;
    public static final int TYPE_ACTION = 4;
    public static final String TAG = "Message";

    /**
     * Ids of the users a task is assigned to; stays null when the JSON has no assignees array.
     */
    public List<String> assignees;
    public List users;
    public String group;
    public List<MessageImage> images;
    public String parent;
    public Message originalMessage;
    public Receipt originalReceipt;
    public String text;
    public int audio;
    public MessageVisual visual;
    public int priority;
    public int type;
    public int status;
    public Member from;
    public long editedAt;
    /**
     * Seconds since the epoch; locally composed messages add QUEUED_MESSAGE_TIME_ADDITION on top.
     */
    public long createdAt;
    public long scheduledAt;
    public long readAt;
    public int readCount;
    public long dividerDay;
    /**
     * Ids rebuilt from lastReceipts by buildDoneAssignees; the sender's id in this list is what
     * isClosed looks for.
     */
    public List doneAssignees;

    public List<Receipt> lastReceipts;
    public ReceiptSummary receiptSummary;

    /**
     * Gives from, visual, images, lastReceipts and receiptSummary non-null starting values; users,
     * assignees and doneAssignees stay null.
     */
    public Message() {
        this.from = new Member();
        visual = new MessageVisual();
        images = new ArrayList(0);
        lastReceipts = new ArrayList(0);
        receiptSummary = new ReceiptSummary();
    }

    public Message(final JSONObject jJson) {
        fromJSON(jJson);
    }

    /**
     * Only id is set, so from and every list keep their Java default of null.
     */
    public Message(final String id) {
        this.id = id;
    }

    public Message(final String group, final String text, final MessageImage image, final boolean isTask,
                    final List assignees) {
        // Runs the no-argument constructor first so from exists before its id is set below.
        this();

        this.from.id = AppConfig.getInstance().getUser().id;

        users = new ArrayList(0);

        this.group = group;
        this.text = text;

        priority = 0;
        parent = "";
        // Current time in seconds plus the queued offset; e.g. a clock of 1,000,000 ms gives 1000
        // + QUEUED_MESSAGE_TIME_ADDITION.
        createdAt = (new Date().getTime() / 1000) + QUEUED_MESSAGE_TIME_ADDITION;
        addImage(image);
        type = isTask ? TYPE_TASK : TYPE_TEXT;

        this.assignees = assignees;
    }

    /**
     * Ignores null, and creates images when a constructor left it null, as Message(String id)
     * does.
     */
    public void addImage(final MessageImage image) {
        if (image != null) {
            if (images == null) {
                images = new ArrayList();
            }

            images.add(image);
        }
    }

    @Override public void fromJSON(final JSONObject jJson) {
        // A null object only resets from, visual, images, lastReceipts and receiptSummary to empty
        // values; id, text, type and the rest keep what they held.
        if (jJson == null) {
            from = new Member();
            visual = new MessageVisual();
            images = new ArrayList(0);
            lastReceipts = new ArrayList(0);
            receiptSummary = new ReceiptSummary();
            return;
        }

        // Reads id, operationStatus and delta through SidebarObject before the message-specific
        // keys.
        super.fromJSON(jJson);

        from = new Member(jJson.optJSONObject("from"));
        group = jJson.optString("group");
        // An overlong group id is only logged; the value is still kept.
        if (group.length() > 30) {
            Log.d(TAG, "invalid group id");
        }

        // The quoted message and receipt are parsed only when present and otherwise keep earlier
        // values; getText needs both for action messages.
        final JSONObject originalMessageObject = jJson.optJSONObject("originalMessage");
        if (originalMessageObject != null) {
            originalMessage = new Message(originalMessageObject);
        }
        final JSONObject originalReceiptObject = jJson.optJSONObject("originalReceipt");
        if (originalReceiptObject != null) {
            originalReceipt = new Receipt(originalReceiptObject);
        }

        // A missing array gives an empty list, so users, images and lastReceipts are non-null
        // after any non-null parse.
        final JSONArray usersArray = jJson.optJSONArray("users");
        if (usersArray != null) {
            users = new ArrayList(usersArray.length());
            for (int i = 0; i < usersArray.length(); i++) {
                users.add(usersArray.optString(i));
            }
        } else {
            users = new ArrayList(0);
        }

        parent = jJson.optString("parent");
        text = jJson.optString("text");
        audio = jJson.optInt("audio");
        // MessageVisual reads mime and extension from this same top-level object, not from a
        // nested one.
        visual = new MessageVisual(jJson);
        priority = jJson.optInt("priority");
        type = jJson.optInt("type");
        status = jJson.optInt("status");
        editedAt = jJson.optLong("editedAt");
        createdAt = jJson.optLong("createdAt");
        scheduledAt = jJson.optLong("scheduledAt");
        readAt = jJson.optLong("readAt");
        readCount = jJson.optInt("readCount");

        JSONArray imagesArray = jJson.optJSONArray("images");
        if (imagesArray != null) {
            images = new ArrayList(imagesArray.length());
            for (int i = 0; i < imagesArray.length(); i++) {
                images.add(new MessageImage(imagesArray.optJSONObject(i)));
            }
        } else {
            images = new ArrayList(0);
        }

        final JSONArray receiptsArray = jJson.optJSONArray("lastReceipts");
        if (receiptsArray != null) {
            lastReceipts = new ArrayList(receiptsArray.length());
            for (int i = 0; i < receiptsArray.length(); i++) {
                final JSONObject receiptObject = receiptsArray.optJSONObject(i);
                // Array entries that are not JSON objects are skipped.
                if (receiptObject != null) {
                    lastReceipts.add(new Receipt(receiptObject));
                }
            }
        } else {
            lastReceipts = new ArrayList(0);
        }

        // Without a summary object the previous receiptSummary stays, which is null on an object
        // built by Message(JSONObject).
        final JSONObject receiptSummaryObject = jJson.optJSONObject("receiptSummary");
        if (receiptSummaryObject != null) {
            receiptSummary = new ReceiptSummary(receiptSummaryObject);
        }

        // Unlike the lists above, assignees and doneAssignees are left untouched when their arrays
        // are absent, so they can remain null.
        final JSONArray assigneesArray = jJson.optJSONArray("assignees");
        if (assigneesArray != null) {
            assignees = new ArrayList(assigneesArray.length());
            for (int i = 0; i < assigneesArray.length(); i++) {
                final String assignee = assigneesArray.optString(i);
                if (assignee != null) {
                    assignees.add(assignee);
                }
            }
        }

        final JSONArray doneAssigneesArray = jJson.optJSONArray("doneAssignees");
        if (doneAssigneesArray != null) {
            doneAssignees = new ArrayList(doneAssigneesArray.length());
            for (int i = 0; i < doneAssigneesArray.length(); i++) {
                final String assignee = doneAssigneesArray.optString(i);
                if (assignee != null) {
                    doneAssignees.add(assignee);
                }
            }
        }
    }

    /**
     * For an action message holding both a quoted message and receipt, returns the prelude chosen
     * by the receipt's action, a space and the quoted text in double quotes; e.g. a done receipt
     * on a message reading Buy milk gives the task_done_prelude string followed by "Buy milk".
     * Every other case returns text as stored.
     */
    public String getText(Context context) {
        if (type == TYPE_ACTION) {
            if (originalMessage != null && originalReceipt != null) {
                int preludeResId;
                if (originalReceipt.action == Receipt.ACTION_TASK_START) {
                    preludeResId = R.string.task_started_prelude;
                } else if (originalReceipt.action == Receipt.ACTION_TASK_DONE) {
                    preludeResId = R.string.task_done_prelude;
                } else {
                    preludeResId = R.string.task_action_default_prelude;
                }
                return new StringBuilder(context.getString(preludeResId)).append(" ")
                    .append("\"").append(originalMessage.text).append("\"")
                    .toString();
            }
        }
        return text;
    }

    /**
     * True only with exactly one assignee who is the current user; the user among two assignees
     * gives false.
     */
    public boolean isForUs() {
        return assignees != null && assignees.size() == 1
                && TextUtils.equals(assignees.get(0), AppConfig.getInstance().getUser().id);
    }

    /**
     * Reads doneAssignees as last built by buildDoneAssignees, not lastReceipts directly, so it
     * reflects the sender's own surviving done receipt.
     */
    public boolean isClosed() {
        return doneAssignees != null && doneAssignees.contains(from.id);
    }

    public boolean isDoneByUs() {
        return doneAssignees != null && doneAssignees.contains(AppConfig.getInstance().getUser().id);
    }

    /**
     * Compares done ids with assignees while the sender has not closed the task; e.g. two
     * assignees with doneAssignees [a, b] gives true, [a] gives false.
     */
    public boolean isDoneByEveryone() {
        return doneAssignees != null && assignees != null
                && !doneAssignees.contains(from.id) && doneAssignees.size() >= assignees.size();
    }

    /**
     * True when any receipt in lastReceipts carries ACTION_TASK_START, whatever its position in
     * the list.
     */
    public boolean isStarted() {
        if (lastReceipts != null) {
            boolean isStarted = false;
            for (Receipt receipt : lastReceipts) {
                if (receipt.action == Receipt.ACTION_TASK_START) {
                    isStarted = true;
                }
            }
            return isStarted;
        }
        return false;
    }

    /**
     * Assigns the serial before queueing so the queued object carries it, then tracks one event: a
     * debug event for a null group, otherwise the task, photo or text event in that priority, with
     * the group id attached.
     */
    public void send() {
        setSerial();
        SyncClient.getInstance().queueCreate(this);
        if (group == null) {
            TrackingHandler.getInstance().trackEvent("DebugNullGroupSendMessage");
        } else if (type == TYPE_TASK) {
            TrackingHandler.getInstance().trackEvent("DoTaskMessageCreate", com.google.common.collect.ImmutableMap.of("group", group));
        } else if (images != null && !images.isEmpty()) {
            TrackingHandler.getInstance().trackEvent("DoPhotoMessageCreate", com.google.common.collect.ImmutableMap.of("group", group));
        } else {
            TrackingHandler.getInstance().trackEvent("DoTextMessageCreate", com.google.common.collect.ImmutableMap.of("group", group));
        }
    }

    /**
     * Adds a receipt and adjusts the open-task counters of both the group membership and the user
     * by the change in open state. The sent-task counters move only for a task the user sent.
     */
    public void addLocalReceipt(Receipt receipt) {
        final User user = AppConfig.getInstance().getUser();

        // Being an assignee or the sender is fixed for this call; only the done state moves with
        // the new receipt.
        final boolean isAssignee = assignees != null && assignees.contains(user.id);
        final boolean isSender = from != null && TextUtils.equals(from.id, user.id);

        // Rebuilds doneAssignees from the existing receipts so the before state is current; it
        // also creates lastReceipts when null, which the add below relies on.
        buildDoneAssignees();
        final boolean openForUsBefore = isAssignee && !isClosed() && !isDoneByUs();
        // Excluding openForUs counts a task both sent by and assigned to the user once, as the
        // user's own open task.
        final boolean openForOthersBefore = isSender && !openForUsBefore && !isClosed() && !isDoneByEveryone();

        lastReceipts.add(receipt);

        buildDoneAssignees();
        final boolean openForUsAfter = isAssignee && !isClosed() && !isDoneByUs();
        final boolean openForOthersAfter = isSender && !openForUsAfter && !isClosed() && !isDoneByEveryone();

        // Each delta stays within -1..1; e.g. an assignee's own done receipt turns openForUs from
        // true to false, giving myTaskDelta -1, and a later undo-done by that assignee gives +1.
        int sentTaskDelta = 0;
        int myTaskDelta = 0;

        if (openForOthersBefore && !openForOthersAfter) {
            sentTaskDelta = -1;
        } else if (!openForOthersBefore && openForOthersAfter) {
            sentTaskDelta = 1;
        }

        if (openForUsBefore && !openForUsAfter) {
            myTaskDelta = -1;
        } else if (!openForUsBefore && openForUsAfter) {
            myTaskDelta = 1;
        }

        // Nothing is written when neither open state changed, as with a read receipt.
        if (sentTaskDelta != 0 || myTaskDelta != 0) {
            final Group messageGroup = AppConfig.getInstance().getGroup(group);
            // The group counters are skipped when the group or its membership is not loaded, while
            // the user counters below are still adjusted and saved.
            if (messageGroup != null && messageGroup.groupMembership != null) {
                messageGroup.groupMembership.openSentTaskCount += sentTaskDelta;
                messageGroup.groupMembership.myOpenTaskCount += myTaskDelta;
                SyncClient.getInstance().passOnQueuedUpdate(messageGroup);
            }

            user.openSentTaskCount += sentTaskDelta;
            user.myOpenTaskCount += myTaskDelta;
            AppConfig.getInstance().setUser(user);
        }
    }

    /**
     * Relies on SidebarObject.equals, which matches on class and id, so the first Receipt with
     * receiptId is removed and a null id matches nothing; doneAssignees keeps its last built value
     * until the next rebuild.
     */
    public void removeLocalReceipt(String receiptId) {
        final Receipt dummy = new Receipt();
        dummy.id = receiptId;
        lastReceipts.remove(dummy);
    }

    /**
     * Adds a receipt unless one with the same id is held, with TextUtils.equals treating two null
     * ids as equal, then rebuilds doneAssignees; unlike addLocalReceipt it leaves group and user
     * counters alone.
     */
    public void addTemporaryReceipt(final Receipt receipt) {
        if (lastReceipts != null) {
            for (Receipt existingReceipt : lastReceipts) {
                if (TextUtils.equals(existingReceipt.id, receipt.id)) {
                    return;
                }
            }

            this.lastReceipts.add(receipt);
            buildDoneAssignees();
        } else {
            lastReceipts = new ArrayList(1);
            lastReceipts.add(receipt);
            buildDoneAssignees();
        }
    }

    /**
     * Sorts lastReceipts in place by createdAt and replays them in that order, since an undo-done
     * only cancels what came before it. Example: A done at 1, sender done at 2, sender undo-done
     * at 3, B done at 4 leaves [B]; an undo-done by a non-sender removes one occurrence of that
     * user's id.
     */
    private void buildDoneAssignees() {
        if (lastReceipts == null) {
            lastReceipts = new ArrayList(1);
        }
        Collections.sort(lastReceipts, new ReceiptComparator(this));

        if (doneAssignees == null) {
            doneAssignees = new ArrayList(0);
        } else {
            doneAssignees.clear();
        }

        for (final Receipt receipt : lastReceipts) {
            if (receipt.action == Receipt.ACTION_TASK_DONE) {
                doneAssignees.add(receipt.user.id);
            } else if (receipt.action == Receipt.ACTION_TASK_UNDO_DONE) {
                // an undo by the sender reopens the task for everyone
                if (TextUtils.equals(receipt.user.id, from.id)) {
                    doneAssignees.clear();
                } else {
                    doneAssignees.remove(receipt.user.id);
                }
            }
        }
    }

}
