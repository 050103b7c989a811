/*
 * Shows one group's message thread as a list anchored at the bottom, sends text, task and photo
 * messages, and batches read receipts. onCreate sets up the views and takes either a groupId or a
 * correspondentId. With a correspondentId, the first send creates a group first. onStart
 * subscribes through SyncClient with this activity as the CollectionListener, and onStop stops
 * listening and saves the draft text for the group. The CollectionListener callbacks change the
 * adapter and recompute the day dividers. A placeholder "more" message sits at position 0 until
 * the load state reaches FULLY_LOADED.
 */
package com.telvovia.android.sidebar.ui.group;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.telvovia.android.sidebar.Application;
import com.telvovia.android.sidebar.AppConfig;
import com.telvovia.android.sidebar.R;
import com.telvovia.android.sidebar.api.ApiError;
import com.telvovia.android.sidebar.api.CollectionListener;
import com.telvovia.android.sidebar.api.LoadState;
import com.telvovia.android.sidebar.api.SyncClient;
import com.telvovia.android.sidebar.api.TrackingHandler;
import com.telvovia.android.sidebar.api.request.FilterGroupFind;
import com.telvovia.android.sidebar.api.request.FilterGroupMessageList;
import com.telvovia.android.sidebar.model.Group;
import com.telvovia.android.sidebar.model.GroupInvite;
import com.telvovia.android.sidebar.model.Message;
import com.telvovia.android.sidebar.model.MessageStatus;
import com.telvovia.android.sidebar.model.Receipt;
import com.telvovia.android.sidebar.ui.BaseHeaderActivity;
import com.telvovia.android.sidebar.ui.message.MessageListItem;
import com.telvovia.android.sidebar.ui.message.MessageListSupplier;
import com.telvovia.android.sidebar.util.DateFormatter;
import com.telvovia.android.sidebar.util.SidebarLongPressListener;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives SyncClient collection changes as a CollectionListener and serves the list items as
 * their MessageListSupplier.
 */
public class MessageListActivity extends BaseHeaderActivity implements
        CollectionListener, MessageListSupplier {
    private static final String TAG = "MessageListActivity";

    /**
     * The draft text is stored under this prefix plus groupId; string concatenation turns a null
     * groupId into the suffix "null".
     */
    private static final String SEND_TEXT_PREF_PREFIX = "saved_send_text_";
    /**
     * Counts sends up to SEND_TIP_SHOW_NUMBER; once the count reaches 3, the tip counts as shown.
     */
    private static final String SEND_TIP_SHOWN_COUNT_PREF = "sendTipCount";
    private static final int SEND_TIP_SHOW_NUMBER = 3;

    // bundle state variables
    boolean createOnSend;
    private String correspondentId;
    private int groupType;
    String groupId = null;
    boolean sendTipWasShown = false;
    /**
     * Raw Set of Message objects waiting for a read receipt; while it is empty, no flush is
     * scheduled.
     */
    private Set readAcknowledgements;

    Button sendTextButton;
    LinearLayout sendHintView;

    // query state
    LoadState state = LoadState.LOADING;

    private String title;
    private String name;

    // views
    EditText sendText;
    ImageButton sendCameraButton;
    ListView listView;

    MessageListAdapter adapter;

    /**
     * Id of a message to scroll to once, taken from the launching intent; it is cleared after the
     * first scroll that finds it.
     */
    private String messageId = null;

    /**
     * Placeholder row with id "more", createdAt 0 and status OTHER, so more() and setDividers skip
     * it.
     */
    private Message moreMessage;

    /**
     * The only list item whose convert view is open; openConvertItem closes the previous one
     * before replacing it.
     */
    private MessageListItem convertItem = null;

    @Override
    protected void onCreate(final Bundle bundle) {
        dateTimeUpdaterEnabled = true; // have view time updates on our messages too
        super.onCreate(bundle);
        setContentView(R.layout.group_message_list);

        this.readAcknowledgements = new HashSet();

        // adapter
        listView = (ListView) findViewById(android.R.id.list);
        adapter = new MessageListAdapter(this, listView, this, new ArrayList<Message>());
        listView.setAdapter(adapter);

        moreMessage = new Message();
        moreMessage.id = "more";
        moreMessage.createdAt = 0L;
        // OTHER status keeps the placeholder out of the oldest-timestamp search in more() and out
        // of the divider pass.
        moreMessage.operationStatus = MessageStatus.OTHER;

        // keep the list anchored to the newest message at the bottom
        listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);
        listView.setStackFromBottom(true);
        listView.setOnScrollListener(new MessageListScrollListener(this));
        
        // get our parameters
        Intent intent = getIntent();

        // The type from the intent is a default; a restored bundle or a correspondentId launch
        // overrides it below.
        groupType = intent.getIntExtra("type", Group.TYPE_GROUP);
        // On restore, no lookup is started; groupId and createOnSend come from the saved state.
        if (bundle != null) {
            // check bundle if restoring
            createOnSend = bundle.getBoolean("createOnSend");
            correspondentId = bundle.getString("correspondentId");
            groupType = bundle.getInt("groupType");
            groupId = bundle.getString("groupId");
            sendTipWasShown = bundle.getBoolean("sendTipWasShown");
        } else {
            if (intent.hasExtra("correspondentId")) {
                // if we don't have a groupId but we have a correspondentId then we
                // create on send and look at the correspondentId
                createOnSend = true;
                correspondentId = intent.getStringExtra("correspondentId");
                groupType = Group.TYPE_ONE_ON_ONE;

                // The lookup runs asynchronously, so groupId is still null when this method
                // continues.
                findGroupOrCreateOnSend();
            } else {
                createOnSend = false;
                groupId = intent.getStringExtra("groupId");
                if (groupId == null) {
                    TrackingHandler.getInstance().trackEvent("DebugMessageListActivityNullGroup0");
                }
            }
        }

        title = intent.getStringExtra("title");
        setHeaderTitle(title);
        name = intent.getStringExtra("name");

        // The stored count replaces any restored flag; for example, a count of 3 gives true and a
        // count of 2 gives false.
        sendTipWasShown = AppConfig.getInstance().getIntPref(SEND_TIP_SHOWN_COUNT_PREF) >= SEND_TIP_SHOW_NUMBER;

        if (createOnSend || groupType == Group.TYPE_ONE_ON_ONE) {
            noHeaderButton();
        } else {
            imageHeaderButton(R.drawable.button_group_info, new GotoMembersClickListener(this));
        }

        // The placeholder is added only when a group already exists; in create-on-send mode there
        // is nothing to page.
        if (!createOnSend) {
            adapter.add(moreMessage);
        }

        sendCameraButton = (ImageButton) findViewById(R.id.group_message_list_button_send_camera);
        sendTextButton = (Button) findViewById(R.id.group_message_list_button_send_text);
        sendText = (EditText) findViewById(R.id.group_message_list_entry);
        String savedText = AppConfig.getInstance().getStringPref(
                SEND_TEXT_PREF_PREFIX + groupId);

        // When a draft is restored, the text send button replaces the camera button, the same swap
        // that typing causes.
        if (!TextUtils.isEmpty(savedText)) {
            // Restore it
            sendText.setText(savedText);
            // Put cursor at the end
            sendText.setSelection(sendText.getText().length());
            sendCameraButton.setVisibility(View.GONE);
            sendTextButton.setVisibility(View.VISIBLE);
        }
        sendText.addTextChangedListener(new SendTextWatcher(this));

        sendCameraButton.setOnClickListener(new NewImageMessageClickListener(this));

        View longTapStatusView = findViewById(R.id.group_message_list_long_tap_status);
        SidebarLongPressListener touchListener = new SidebarLongPressListener(longTapStatusView,
                new MessageTapListener(this));
        touchListener.enableLongTap(true);
        // A touch listener rather than a click listener, so the send button can react to a long
        // press.
        sendTextButton.setOnTouchListener(touchListener);

        sendHintView = (LinearLayout) findViewById(R.id.group_message_list_send_hint);
        sendHintView.setOnClickListener(new HideSendHintClickListener(this));

        // only get the messageIdFromNotification if we haven't restored
        messageId = bundle == null ? getIntent().getStringExtra("messageIdFromNotification") : null;
    }

    @Override
    public void onSaveInstanceState(final Bundle bundle) {
        super.onSaveInstanceState(bundle);
        // create a memento for the group
        bundle.putBoolean("createOnSend", createOnSend);
        bundle.putString("correspondentId", correspondentId);
        bundle.putInt("groupType", groupType);
        bundle.putString("groupId", groupId);
        bundle.putBoolean("sendTipWasShown", sendTipWasShown);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Marks this group as the one being viewed and resets the unread count when the last
        // unread notification belongs to it.
        if (groupId != null) {
            AppConfig config = AppConfig.getInstance();
            config.setCurrentChattingGroupId(groupId);
            String unreadGroupId = config.getLastUnReadNotificationGroupId();
            if (unreadGroupId.length() > 0 && unreadGroupId.equals(groupId)) {
                config.setUnReadNotificationCount(0);
            }
            TrackingHandler.getInstance().trackEvent("ViewGroupMessageList",
                    com.google.common.collect.ImmutableMap.of("group", groupId));
        } else {
            TrackingHandler.getInstance().trackEvent("ViewGroupMessageList");
        }
    }

    // When leaving, save the text in the EditText if not blank
    @Override
    public void onStop() {
        // Does nothing without a group; otherwise it stops the subscription and saves or clears
        // the draft under the group's key.
        if (groupId != null) {
            AppConfig config = AppConfig.getInstance();
            config.setCurrentChattingGroupId(null);
            SyncClient.getInstance().stopListening(this);

            String leftoverText = sendText.getText().toString();
            if (!TextUtils.isEmpty(leftoverText)) {
                config.setPref(SEND_TEXT_PREF_PREFIX + groupId, leftoverText);
            } else {
                config.clearPref(SEND_TEXT_PREF_PREFIX + groupId);
            }
        }
        super.onStop();
    }

    @Override
    public void onStart() {
        super.onStart();

        // Resets the load state and subscribes with FETCH_SIZE, passing the adapter's current
        // items as the collection to keep in sync.
        if (groupId != null) {
            state = LoadState.LOADING;

            // subscribe to the group's messages and listen for changes
            FilterGroupMessageList filter = new FilterGroupMessageList(groupId, AppConfig.FETCH_SIZE);
            SyncClient syncClient = SyncClient.getInstance();
            // The subscription is held before getAndListen starts delivering callbacks to this
            // activity.
            syncClient.holdSubscription(filter);
            syncClient.getAndListen(filter, adapter.getAllItems(), this);
        }
    }

    public void openConvertItem(MessageListItem listItem) {
        if (convertItem != null) {
            convertItem.closeConvert();
        }
        convertItem = listItem;
    }

    /**
     * Closes the open item but keeps the reference, so a later openConvertItem closes it again.
     */
    final void closeConvertItem() {
        if (convertItem != null) {
            convertItem.closeConvert();
        }
    }

    /**
     * Asks for older messages than the oldest one shown, for example createdAt values 1000 and 900
     * give atOrBefore 900. If only placeholders are listed, it sends Long.MAX_VALUE.
     */
    public void more() {
        long atOrBefore = Long.MAX_VALUE;
        for (Message m : adapter.getAllItems()) {
            if (m.operationStatus != MessageStatus.OTHER) {
                if (m.createdAt < atOrBefore) {
                    atOrBefore = m.createdAt;
                }
            }
        }
        JSONObject more = new JSONObject();
        try {
            more.put("atOrBefore", atOrBefore);
        } catch (JSONException je) {
            Log.d("MessageListActivity", "unable to create from", je);
        }
        SyncClient.getInstance().more(this, more);
    }

    public void updateSourceCache() {
        SyncClient.getInstance().updateCache(this);
    }

    /**
     * Sends the typed text with false as the fourth argument, clears the entry and switches back
     * to the camera button.
     */
    final void doMessage() {
        assert (sendText.getText() != null);
        String text = sendText.getText().toString();
        sendWithCreateOnSend(new Message(groupId, text, null, false, null));
        sendText.setText("");
        incrementSendTipCount();
        sendCameraButton.setVisibility(View.VISIBLE);
        sendTextButton.setVisibility(View.GONE);
    }

    /**
     * Same as doMessage but passes true as the fourth argument and logs an event, with "?" when
     * there is no group yet.
     */
    final void doTask() {
        assert (sendText.getText() != null);
        String text = sendText.getText().toString();
        sendWithCreateOnSend(new Message(groupId, text, null, true, null));
        sendText.setText("");
        incrementSendTipCount();
        sendCameraButton.setVisibility(View.VISIBLE);
        sendTextButton.setVisibility(View.GONE);
        TrackingHandler.getInstance().trackEvent("DoTaskTextMessageCreate", com.google.common.collect.ImmutableMap.of(
                "group", groupId != null ? groupId : "?"));
    }

    /**
     * Stops counting at the limit; for example, a count of 2 becomes 3, sets sendTipWasShown and
     * is never written again.
     */
    private void incrementSendTipCount() {
        AppConfig config = AppConfig.getInstance();
        int sendTipCount = config.getIntPref(SEND_TIP_SHOWN_COUNT_PREF);
        if (sendTipCount < SEND_TIP_SHOW_NUMBER) {
            sendTipCount += 1;
            config.setPref(SEND_TIP_SHOWN_COUNT_PREF, sendTipCount);
            sendTipWasShown = sendTipCount >= SEND_TIP_SHOW_NUMBER;
        }
    }

    /**
     * In create-on-send mode, wraps the single correspondent in a list and creates an unnamed
     * group before sending.
     */
    final void sendWithCreateOnSend(Message message) {
        if (createOnSend) {
            List correspondents = new ArrayList(1);
            correspondents.add(correspondentId);
            createGroupAndSendMessage(correspondents, "", message);
        } else {
            sendMessage(message);
        }
    }

    /**
     * Looks up an existing group of groupType with this correspondent; GroupLookupCallback
     * receives the result.
     */
    private void findGroupOrCreateOnSend() {
        List correspondents = new ArrayList(1);
        correspondents.add(correspondentId);
        Application.getInstance().uiGetNow(new FilterGroupFind(correspondents, groupType), this,
                new GroupLookupCallback(this));
    }

    /**
     * Creates a new group; once it is created the correspondents are added and the message is
     * sent.
     */
    private void createGroupAndSendMessage(List correspondents, String name, Message message) {
        // The new group has only a name and a type; SendToNewGroupCallback receives the message
        // and the correspondents to add once the group exists.
        Group group = new Group();
        group.name = name;
        group.type = groupType;

        Application.getInstance().uiCreateNow(group,
                this,
                new SendToNewGroupCallback(this, message, correspondents));
    }

    /**
     * Builds one GroupInvite per correspondent for the current group; with a null groupId, it logs
     * a debug event and the message is not sent.
     */
    final void addMembersAndSendMessage(List correspondents, Message message) {
        if (groupId != null) {
            List invitations = new ArrayList();
            for (Object correspondentId : correspondents) {
                invitations.add(new GroupInvite(groupId, (String) correspondentId));
            }
            Application.getInstance().uiCreateNow(invitations,
                    this,
                    new SendMessageGroupCallback(this, message));
        } else {
            TrackingHandler.getInstance().trackEvent("DebugMessageListActivityNullGroup2");
        }
    }

    /**
     * Sends the message and then queues a scroll so the new row is visible.
     */
    final void sendMessage(Message message) {
        message.send();
        scrollToBottom();
    }

    /**
     * Passes the group's routing data to the member list; new name and title come back through
     * REQUEST_SHOW_MEMBERS.
     */
    final void gotoMembers() {
        Intent intent = new Intent(this, MemberListActivity.class);
        intent.putExtra("groupId", groupId);
        intent.putExtra("type", groupType);

        intent.putExtra("name", name);
        intent.putExtra("title", title);

        startActivityForResult(intent, REQUEST_SHOW_MEMBERS);
        overridePendingTransition(R.anim.enter, R.anim.exit);
    }

    // photo result or title change
    @Override
    public void onActivityResult(int request, int result, Intent data) {
        // Results other than RESULT_OK are ignored for every request.
        if (result == RESULT_OK) {
            switch (request) {
                case REQUEST_ADD_CHAT_PHOTO:
                    if (data != null) {
                        // The photo send is posted 100 ms later rather than run inside the result
                        // callback.
                        new Handler().postDelayed(new SendPhotoRunnable(this, data), 100);
                    }
                    break;
                case REQUEST_SHOW_MEMBERS:
                    if (data != null) {
                        name = data.getStringExtra("name");
                        title = data.getStringExtra("title");
                        setHeaderTitle(title);
                    }
                    break;
                case REQUEST_CONVERT_TASK_EDIT:
                    scrollToBottom();
                    break;
                default:
                    break;
            }
        }
    }

    // CollectionListener
    @Override
    public void onCreate(List items) {
        // Inserts new messages while keeping the scroll position. If the list has more than 2 rows
        // and the last row is not visible, it anchors on the first visible message and its pixel
        // offset. Otherwise it sticks to the bottom.
        if (adapter == null || items.isEmpty()) {
            return;
        }
        boolean atBottom = true;
        int dividerHeight = 0;
        int top;
        Message old;
        if (adapter.getCount() > 2 && listView.getLastVisiblePosition() != adapter.getCount() - 1) {
            // not at the bottom: remember the first visible message and its offset
            int position = listView.getFirstVisiblePosition();
            if (position < adapter.getCount()) {
                int childIndex;
                // Row 0 is skipped in favour of row 1 and child 1 as the anchor.
                if (position == 0) {
                    position = 1;
                    childIndex = 1;
                } else {
                    childIndex = 0;
                }

                old = adapter.getItem(position);
                View selectedView = listView.getChildAt(childIndex);
                if (selectedView != null) {
                    top = selectedView.getTop();
                    dividerHeight = selectedView instanceof MessageListItem
                            ? ((MessageListItem) selectedView).getDividerHeight() : 0;
                    atBottom = false;
                } else {
                    top = 0;
                }
            } else {
                top = 0;
                old = null;
            }
        } else {
            top = 0;
            old = null;
        }

        Message last = adapter.getCount() > 0 ? adapter.getItem(0) : null;
        boolean sort = false;
        // Walks the items backwards and puts each one at the top while it is no newer than the
        // current top. For example, with a top of 500 and items [700, 400, 300], 300 is inserted
        // at the top, then 400 and 700 are appended, which forces a sort.
        for (int i = items.size() - 1; i >= 0; i--) {
            Message message = (Message) items.get(i);
            // Action messages whose original receipt is a task start are never shown.
            if (message.type == Message.TYPE_ACTION && message.originalReceipt != null
                    && message.originalReceipt.action == Receipt.ACTION_TASK_START) {
                continue;
            }
            if (last == null || message.createdAt <= last.createdAt) {
                adapter.insert(message, 0);
                last = message;
            } else {
                adapter.add(message);
                sort = true;
            }
        }

        if (sort) {
            sortAdapter();
        } else {
            // Without a sort, only the newly inserted top rows plus two more can have changed
            // dividers; for example, 5 items in 30 rows rechecks 7 rows.
            setDividers(Math.min(items.size() + 2, adapter.getCount()));
        }

        // A pending notification target takes priority over restoring the position; it is cleared
        // only once the target is found in the adapter.
        if (messageId != null) {
            Message original = new Message(messageId);
            if (adapter.getPosition(original) >= 0) {
                listView.smoothScrollToPosition(adapter.getPosition(original));
                messageId = null;
                Log.d(TAG, "scroll to position " + adapter.getPosition(original));
                return;
            }
        }

        if (atBottom) {
            listView.setSelection(adapter.getCount() - 1);
        } else {
            int position = adapter.getPosition(old);

            // the divider height only counts when the previous message is on the same day
            if (position > 0) {
                long prevDay = DateFormatter
                        .getDayOfDate(adapter.getItem(position - 1).createdAt);
                long currDay = DateFormatter.getDayOfDate(old.createdAt);
                if (prevDay == currDay) {
                    top = top + dividerHeight;
                }
            }
            listView.setSelectionFromTop(position, top);
        }
    }

    @Override
    public void onUpdate(List items) {
        if (adapter == null) {
            return;
        }
        for (Object o : items) {
            adapter.update((Message) o);
        }

        sortAdapter();
    }

    @Override
    public void onIdChange(Object source, String newId) {
        onIdChange((Message) source, newId);
    }

    /**
     * Lets the adapter re-key a message whose id changed, then resorts the list.
     */
    public void onIdChange(Message source, String newId) {
        if (adapter != null) {
            adapter.idChange(source, newId);
            sortAdapter();
        }
    }

    @Override
    public void onDelete(List items) {
        if (adapter == null) {
            return;
        }
        for (Object o : items) {
            adapter.remove((Message) o);
        }

        sortAdapter();
    }

    @Override
    public void onServer(boolean ok, ApiError error) {
        Application.getInstance().networkToast(this, ok);
    }

    @Override
    public void onLoadState(LoadState state) {
        if (this.state == LoadState.FULLY_LOADED && state != LoadState.FULLY_LOADED) {
            adapter.insert(moreMessage, 0);
        }
        this.state = state;
        if (this.state == LoadState.FULLY_LOADED) {
            adapter.remove(moreMessage);
        } else {
            if (state == LoadState.LOADED
                    && adapter.getListedItems().size() < 20) {
                more();
            }
        }
    }

    /**
     * Sorting can move any row, so every row's divider is recomputed.
     */
    private void sortAdapter() {
        adapter.sort();
        setDividers(adapter.getCount());
    }

    /**
     * Gives a row its day as dividerDay only when its day differs from the previous dated row,
     * otherwise 0; for example, days D1, D1, D2 give D1, 0, D2. STARTED and failed rows get 0
     * without advancing the previous day. A view is refreshed only when its value changes.
     */
    private void setDividers(final int count) {
        long prevDivideDay = 0;
        for (int i = 0; i < count; i++) {
            Message current = adapter.getItem(i);
            if (current.operationStatus == MessageStatus.OTHER) {
                continue;
            }
            if (current.operationStatus == MessageStatus.STARTED
                    || current.operationStatus == MessageStatus.ENCOUNTERED_FAILURE) {
                current.dividerDay = 0;
            } else {
                long day = DateFormatter.getDayOfDate(current.createdAt);
                long divideDay = day != prevDivideDay ? day : 0;
                if (current.dividerDay != divideDay) {
                    current.dividerDay = divideDay;
                    adapter.updateView(current);
                }
                prevDivideDay = day;
            }
        }
    }

    @Override
    public void readMessage(Message message) {
        Log.d(TAG, "readMessage sent for id " + message.id);

        if (this.readAcknowledgements.isEmpty()) {
            this.listView.postDelayed(new ReadAcknowledgeRunnable(this), 1000L);
        }
        this.readAcknowledgements.add(message);
    }

    /**
     * Builds one Receipt per pending message id and clears the set, so the next readMessage
     * schedules a new flush. The copied messages go to MarkReadCallback.
     */
    public void sendReadAcknowledgements() {
        List received = new ArrayList(this.readAcknowledgements.size());
        List readMsgs = new ArrayList(this.readAcknowledgements);
        for (Message msg : (Set<Message>) this.readAcknowledgements) {
            received.add(new Receipt(msg.id));
        }
        this.readAcknowledgements.clear();

        SyncClient.getInstance().createNow(received,
                new MarkReadCallback(this, readMsgs));
    }

    @Override
    public void updateMessage(Message message) {
        adapter.update(message);
        sortAdapter();
    }

    /**
     * Scrolls through the application's delay handler rather than directly.
     */
    public void scrollToBottom() {
        Application.getInstance().getDelayHandler().post(new ScrollToBottomRunnable(this));
    }
}
