/*
 * Shows the current user's task messages beneath a group list panel that slides down over the
 * frame, by drag or by tapping the tasks button, to reveal them. On start it subscribes through
 * SyncClient to task messages, and the create, update, delete and id-change callbacks keep two
 * lists in step: messages holds everything delivered, while the adapter holds only what showThis
 * accepts for the current my-tasks or sent-tasks choice. A sentinel "more" row stays in the
 * adapter until the load state becomes FULLY_LOADED, and a LOADED state with few rows pages in
 * older tasks through more(). While tasks are revealed, visible received or completed tasks are
 * gathered into a set and sent as read receipts one second after the first is queued.
 */
package com.telvovia.android.sidebar.ui.directory;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.OvershootInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.common.collect.ImmutableMap;
import com.telvovia.android.sidebar.AppConfig;
import com.telvovia.android.sidebar.Application;
import com.telvovia.android.sidebar.ConfigChangeListener;
import com.telvovia.android.sidebar.R;
import com.telvovia.android.sidebar.api.CollectionListener;
import com.telvovia.android.sidebar.api.LoadState;
import com.telvovia.android.sidebar.api.ApiError;
import com.telvovia.android.sidebar.api.SyncClient;
import com.telvovia.android.sidebar.api.TrackingHandler;
import com.telvovia.android.sidebar.api.request.FilterGroupMessageList;
import com.telvovia.android.sidebar.api.request.FilterGroupShow;
import com.telvovia.android.sidebar.api.request.FilterMessageShow;
import com.telvovia.android.sidebar.model.Group;
import com.telvovia.android.sidebar.model.Message;
import com.telvovia.android.sidebar.model.MessageStatus;
import com.telvovia.android.sidebar.model.Receipt;
import com.telvovia.android.sidebar.model.User;
import com.telvovia.android.sidebar.ui.BaseHeaderActivity;
import com.telvovia.android.sidebar.ui.MovementListener;
import com.telvovia.android.sidebar.ui.group.MessageListActivity;
import com.telvovia.android.sidebar.ui.message.MessageListSupplier;
import com.telvovia.android.sidebar.ui.user.InfoActivity;
import com.telvovia.android.sidebar.util.DateFormatter;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/*
  Activity which displays the user's tasks beneath a sliding group list.
  Connects to the server and listens for changes to the messages.
 */
public class TaskListActivity
  extends BaseHeaderActivity
  implements CollectionListener, ConfigChangeListener, MessageListSupplier, MovementListener {

  private static final String TAG = "TaskListFragment";

  private GroupListFragment grouplistFragment;
  private FrameLayout groupsFrame;
  View groupsView;

  // all messages delivered by the loader, shown or not
  private List messages;
  /**
   * Holds only the rows that pass showThis, plus the moreMessage row; reload rebuilds it from
   * messages.
   */
  private BriefTaskListAdapter adapter;
  ListView listView;
  /**
   * onLoadState compares the new state with this one to decide whether to put moreMessage back.
   */
  LoadState state = LoadState.LOADING;
  /**
   * Sentinel row built in onCreate; its OTHER status makes more() and setDividers skip it.
   */
  private Message moreMessage;
  private ProgressBar progressView;
  private TextView tasksButton;
  private String ourId;
  private Button sentTasksButton;
  private Button myTasksButton;
  /**
   * True lists tasks assigned to us, false lists tasks we sent; showThis, adjustCategoryButtons
   * and trackTaskViews all branch on it.
   */
  boolean showMyTasks = true;

  /**
   * Scroll position and top offset for each category, written to and read back from the saved
   * instance state.
   */
  int myTasksPosition = 0;
  int myTasksTop = 0;
  int sentTasksPosition = 0;
  int sentTasksTop = 0;
  /**
   * Gates readMessage and picks the drag threshold used in stopMovement.
   */
  boolean tasksRevealed = false;
  /**
   * A Set, so queuing an equal message twice before the batch is sent adds no second entry.
   */
  private Set readAcknowledgements;
  /**
   * Set true when gotoGroup or gotoMessage starts; cleared here only when gotoGroup finds the
   * group in the cache.
   */
  boolean goingToGroup = false;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // Assigned before super.onCreate so the value is already in place when the base class sets
    // itself up.
    dateTimeUpdaterEnabled = true;

    super.onCreate(savedInstanceState);

    setContentView(R.layout.directory_task_list);
    ourId = AppConfig.getInstance().getUser().id;

    // Defaults passed to the getters match the field initializers, so a bundle missing a key
    // changes nothing.
    if (savedInstanceState != null) {
      showMyTasks = savedInstanceState.getBoolean("showMyTasks", true);
      myTasksPosition = savedInstanceState.getInt("myTasksPosition", 0);
      myTasksTop = savedInstanceState.getInt("myTasksTop", 0);
      sentTasksPosition = savedInstanceState.getInt("sentTasksPosition", 0);
      sentTasksTop = savedInstanceState.getInt("sentTasksTop", 0);
    }

    messages = new ArrayList();
    readAcknowledgements = new HashSet();
    listView = (ListView) findViewById(android.R.id.list);
    listView.setStackFromBottom(false);
    // The adapter gets its own empty list, kept separate from messages, which also keeps rows that
    // are filtered out.
    adapter = new BriefTaskListAdapter(this, listView, this, new ArrayList());
    listView.setAdapter(adapter);

    moreMessage = new Message();
    moreMessage.id = "more";
    // Long.MAX_VALUE gives the sentinel a later timestamp than any real message.
    moreMessage.createdAt = Long.MAX_VALUE;
    moreMessage.operationStatus = MessageStatus.OTHER;
    adapter.add(moreMessage);

    ((ImageButton) findViewById(R.id.directory_task_list_profile)).setOnClickListener(new EditProfileClickListener(this));        findViewById(R.id.directory_task_list_tasks_layout).setOnClickListener(new GotoTasksClickListener(this));
    tasksButton = (TextView) findViewById(R.id.directory_task_list_tasks);
    updateTasksButton();
    listView.setOnScrollListener(new TaskListScrollListener(this));
    sentTasksButton = (Button) findViewById(R.id.directory_task_list_sent_tasks);
    myTasksButton = (Button) findViewById(R.id.directory_task_list_my_tasks);

    sentTasksButton.setOnClickListener(new ShowSentTasksClickListener(this));
    myTasksButton.setOnClickListener(new ShowMyTasksClickListener(this));
    adjustCategoryButtons();

    String groupId = null;
    // Notification extras are read only on a fresh start, so recreating the activity after a
    // configuration change does not open the group or message again.
    if (savedInstanceState == null) {
      groupId = getIntent().getStringExtra("groupIdFromNotification");
    }

    String messageId = null;
    if (savedInstanceState == null) {
      messageId = getIntent().getStringExtra("messageIdFromNotification");
    }

    // If tasks were revealed previously, assume that we want them revealed now,
    // but let it wait until the views have been measured
    groupsFrame = (FrameLayout) findViewById(R.id.directory_task_list_groups_frame);
    groupsView = findViewById(R.id.directory_task_list_groups);
    grouplistFragment = (GroupListFragment)
      getSupportFragmentManager().findFragmentById(R.id.directory_task_list_groups);
    grouplistFragment.setActivity(this);
    grouplistFragment.setMovementListener(this);

    // revelation must be delayed until views are loaded
    if (savedInstanceState != null) {
      boolean tasksRevealed = savedInstanceState.getBoolean("tasksRevealed");
      if (tasksRevealed) {
        final int groupsViewTopMargin = savedInstanceState.getInt("groupsViewTopMargin");
        // The saved margin is applied from a global layout listener because frame and group
        // heights are not known before the first layout pass.
        groupsView.getViewTreeObserver().addOnGlobalLayoutListener(new TopMarginLayoutListener(this, groupsViewTopMargin));
      }
    }

    progressView = (ProgressBar) findViewById(R.id.directory_task_list_progress);
    // When both extras are present, the message wins and its group id travels with the fetch.
    if (messageId != null) {
      gotoMessage(groupId, messageId);
    } else if (groupId != null) {
      gotoGroup(groupId);
    }
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    outState.putBoolean("tasksRevealed", tasksRevealed);
    // The saved margin is frame height minus half a group row; with a 1200 px frame and 200 px
    // rows it is 1100.
    outState.putInt("groupsViewTopMargin", groupsFrame.getHeight() - grouplistFragment.getGroupHeight() / 2);
    outState.putBoolean("showMyTasks", showMyTasks);
    outState.putInt("myTasksPosition", myTasksPosition);
    outState.putInt("myTasksTop", myTasksTop);
    outState.putInt("sentTasksPosition", sentTasksPosition);
    outState.putInt("sentTasksTop", sentTasksTop);
  }

  public boolean isGoingToGroup() {
    return goingToGroup;
  }

  private int originalGroupsTop;

  @Override
  public void startMovement() {
    ViewGroup.MarginLayoutParams groupsMargins = (ViewGroup.MarginLayoutParams) groupsView.getLayoutParams();
    originalGroupsTop = groupsMargins.topMargin;
  }

  @Override
  public void moveBy(int dx, int dy) {
    ViewGroup.MarginLayoutParams groupsMargins = (ViewGroup.MarginLayoutParams) groupsView.getLayoutParams();
    groupsMargins.topMargin = originalGroupsTop + dy;
    // Clamped only at 0, so the panel cannot rise above the top of the frame; there is no lower
    // bound.
    if (groupsMargins.topMargin < 0) {
      groupsMargins.topMargin = 0;
    }

    groupsView.setLayoutParams(groupsMargins);
    groupsView.requestLayout();
  }

  @Override
  public void stopMovement() {
    ViewGroup.MarginLayoutParams groupsMargins = (ViewGroup.MarginLayoutParams) groupsView.getLayoutParams();
    // The threshold is a quarter of the frame height when hidden and three quarters when revealed;
    // with a 1200 px frame a hidden panel reveals past 300 px, and a revealed one stays revealed
    // only above 900 px, so a short drag either way flips the state.
    int divider = groupsFrame.getHeight();
    if (tasksRevealed) {
      divider *= 3;
    }
    divider /= 4;

    if (groupsMargins.topMargin > divider) {
      revealTasks();
      TrackingHandler.getInstance().trackUserEvent("DoTaskRevealAll");
    } else {
      hideTasks();
      TrackingHandler.getInstance().trackUserEvent("DoTaskHideAll");
    }
  }

  private void revealTasks() {
    ViewGroup.MarginLayoutParams groupsMargins = (ViewGroup.MarginLayoutParams) groupsView.getLayoutParams();
    final int fromTop = groupsMargins.topMargin;

    // Leaves three quarters of a group row showing at the bottom; 1200 px frame and 200 px rows
    // give 1200 - 150 = 1050.
    int finalTop = groupsFrame.getHeight() - grouplistFragment.getGroupHeight() * 3 / 4;

    Animation anim = new GroupsMarginAnimation(this, finalTop, fromTop);

    // Duration scales with distance, 700 ms for a full frame height; moving from 300 to 1050 in a
    // 1200 px frame takes 750 * 700 / 1200 = 437 ms.
    long animDuration = Math.abs(fromTop - finalTop) * 700L / groupsFrame.getHeight();
    anim.setDuration(animDuration);
    anim.setInterpolator(new OvershootInterpolator());
    groupsView.startAnimation(anim);
    // This click listener on the group list is removed again in hideTasks.
    grouplistFragment.setOnClickListener(new HideTasksClickListener(this));
    tasksRevealed = true;
    trackTaskViews();
    // Runs after tasksRevealed is set, because readMessage ignores every call while it is false.
    revealedReads();
  }

  final void hideTasks() {
    ViewGroup.MarginLayoutParams groupsMargins = (ViewGroup.MarginLayoutParams) groupsView.getLayoutParams();
    final int fromTop = groupsMargins.topMargin;

    // Only the start margin is passed, and the duration below measures the distance back to a top
    // margin of 0.
    Animation anim = new GroupsCollapseAnimation(this, fromTop);

    // 500 ms for a full frame height, in proportion to the current margin; 1050 in a 1200 px frame
    // gives 437 ms.
    long animDuration = 500L * Math.abs(fromTop + 0) / groupsFrame.getHeight();
    anim.setDuration(animDuration);
    anim.setInterpolator(new AccelerateDecelerateInterpolator());
    groupsView.startAnimation(anim);
    grouplistFragment.setOnClickListener(null);
    // From here on readMessage drops requests until the tasks are revealed again.
    tasksRevealed = false;
  }


  @Override
  public void configChanged() {
    updateTasksButton();
    adjustCategoryButtons();
  }

  /**
   * Adjust the "my tasks" and "sent tasks" buttons on recent groups list.
   */
  final void adjustCategoryButtons() {
    User user = AppConfig.getInstance().getUser();
    String tasksPrefix = getString(R.string.directory_task_list_my_tasks);
    String sentTasksPrefix = getString(R.string.directory_task_list_sent_tasks);

    // Each label is the string resource followed by the count in parentheses, e.g. "(3)".
    myTasksButton.setText(tasksPrefix + " (" + user.myOpenTaskCount + ")");
    sentTasksButton.setText(sentTasksPrefix + " (" + user.openSentTaskCount + ")");
    if (showMyTasks) {
      myTasksButton.setBackgroundResource(R.drawable.gray_box_filled_left);
      myTasksButton.setTextColor(getResources().getColor(R.color.primary_text));
      sentTasksButton.setBackgroundResource(R.drawable.gray_box_empty_right);
      sentTasksButton.setTextColor(getResources().getColor(R.color.gray_box_text_off));
    } else {
      sentTasksButton.setBackgroundResource(R.drawable.gray_box_filled_right);
      sentTasksButton.setTextColor(getResources().getColor(R.color.primary_text));
      myTasksButton.setBackgroundResource(R.drawable.gray_box_empty_left);
      myTasksButton.setTextColor(getResources().getColor(R.color.gray_box_text_off));
    }
  }

  @Override
  public void onStop() {
    // Undoes the listener registrations made in onStart, before the superclass stops.
    SyncClient.getInstance().stopListening(this);
    AppConfig.getInstance().removeUserChangeListener(this);
    super.onStop();
  }

  @Override
  public void onStart() {
    super.onStart();

    // Each start resets the state and clears both lists before fetching again; adapter.clear also
    // removes the moreMessage row.
    state = LoadState.LOADING;
    AppConfig.getInstance().addUserChangeListener(this);
    messages.clear();
    adapter.clear();

    FilterGroupMessageList filter = new FilterGroupMessageList(Message.TYPE_TASK, AppConfig.FETCH_SIZE);
    SyncClient client = SyncClient.getInstance();
    // The subscription is held before getAndListen, which receives the messages list and this
    // activity as listener.
    client.holdSubscription(filter);
    client.getAndListen(filter, messages, this);

    updateTasksButton();
    adjustCategoryButtons();
    scrollIntoPlace();
  }

  @Override
  public void onResume() {
    super.onResume();

    TrackingHandler.getInstance().trackEvent("ViewDirectoryGroupList");
  }

  private void updateTasksButton() {
    User user = AppConfig.getInstance().getUser();
    // The header button shows the sum of both categories, e.g. 2 assigned plus 3 sent shows 5.
    int count = user.myOpenTaskCount + user.openSentTaskCount;
    tasksButton.setText(Integer.toString(count));
  }

  /*
    Toggles between revealing and hiding the task list.
   */
  final void gotoTasks() {
    if (tasksRevealed) {
      hideTasks();
      TrackingHandler.getInstance().trackUserEvent("DoTaskReturnToAllConversations");
    } else {
      revealTasks();
      TrackingHandler.getInstance().trackUserEvent("DoTaskShowAll");
    }
  }

  /**
   * Show the MessageListActivity for this group.
   *
   * @param groupId the group.id to show
   */
  public void gotoGroup(String groupId) {
    // Clears the unread notification count and holds the group's message subscription; a cached
    // group opens at once, otherwise a wait is started and the group is fetched with a callback
    // that holds this activity.
    final Application application = Application.getInstance();
    final SyncClient syncClient = SyncClient.getInstance();
    goingToGroup = true;

    AppConfig.getInstance().setUnReadNotificationCount(0);
    // hold a subscription to the group's messages
    syncClient.holdSubscription(new FilterGroupMessageList(groupId, AppConfig.FETCH_SIZE));

    // See if this group is in our cache
    Group group = AppConfig.getInstance().getGroup(groupId);
    if (group != null) {
      goingToGroup = false;
      invokeGroup(group);
      return;
    }

    // it isn't, so we'll need to fetch it from the server
    application.startWait(this);
    FilterGroupShow groupFilter = new FilterGroupShow(groupId);
    syncClient.getNow(groupFilter, new GroupLoadCallback(this));
  }

  /**
   * Start the message list activity for the group.
   *
   * @param group the group to show
   */
  final void invokeGroup(Group group) {
    // The title comes from the group's display name as seen by the current user.
    String userId = AppConfig.getInstance().getUser().id;

    Intent intent = new Intent(this, MessageListActivity.class);
    intent.putExtra("groupId",group.id);
    intent.putExtra("type", group.type);
    intent.putExtra("isAdmin", group.groupMembership.permissions.admin);
    intent.putExtra("title", group.displayName(userId));
    intent.putExtra("name", group.name);

    startActivityForResult(intent, REQUEST_DISPLAY_GROUP);
    overridePendingTransition(R.anim.enter, R.anim.exit);
  }

  private void gotoMessage(String groupId, String messageId) {
    // Fetches the single message by id; the callback also receives the group id from the
    // notification.
    Application application = Application.getInstance();
    SyncClient syncClient = SyncClient.getInstance();
    goingToGroup = true;

    application.startWait(this);
    FilterMessageShow filter = new FilterMessageShow(messageId);
    syncClient.getNow(filter, new GroupTaskCallback(this, groupId));
  }

  final void editProfile() {
    Intent intent = new Intent(this, InfoActivity.class);
    startActivity(intent);
    overridePendingTransition(R.anim.slide_down_from_top, R.anim.stay_steady);
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Only a successful create-group result is handled; missing extras fall back to TYPE_GROUP and
    // a non-admin member.
    if (requestCode == REQUEST_CREATE_GROUP && resultCode == Activity.RESULT_OK) {
      Intent intent = new Intent(this, MessageListActivity.class);
      intent.putExtra("groupId", data.getStringExtra("groupId"));
      intent.putExtra("type", data.getIntExtra("type", Group.TYPE_GROUP));
      intent.putExtra("isAdmin", data.getBooleanExtra("isAdmin", false));
      intent.putExtra("title", data.getStringExtra("title"));
      intent.putExtra("name", data.getStringExtra("name"));
      startActivityForResult(intent, 0);
    }
  }

  public void showNetworkActivity(boolean showSpinner) {
    progressView.setVisibility(showSpinner ? View.VISIBLE : View.GONE);
  }

  /**
   * Called to reload the list from scratch
   */
  final void reload() {
    // Refilters the full messages list for the current category, then sorts, restores the scroll
    // position and records a view event.
    adapter.clear();
    for (Object raw : messages) {
      Message message = (Message) raw;
      if (showThis(message)) {
        adapter.add(message);
      }
    }

    adapter.sort();
    scrollIntoPlace();
    trackTaskViews();
  }

  private void scrollIntoPlace() {
    Application application = Application.getInstance();
    // Posted to the delay handler rather than run at once, so the scroll restore happens after the
    // current work on this thread.
    application.getDelayHandler().post(new SelectionRestoreRunnable(this));
  }

  /**
   * Tells the sync client to get more messages for us.
   */
  public void more() {
    // Finds the oldest real message, skipping OTHER rows; for createdAt 1000, 900 and 950 it sends
    // atOrBefore 900, and with no real messages it sends Long.MAX_VALUE.
    long oldest = Long.MAX_VALUE;
    for (Object raw : messages) {
      Message message = (Message) raw;
      if (message.operationStatus != MessageStatus.OTHER && message.createdAt < oldest) {
        oldest = message.createdAt;
      }
    }

    JSONObject options = new JSONObject();
    try {
      options.put("atOrBefore", oldest);
    } catch (JSONException e) {
      Log.d(TAG, "unable to create from", e);
    }
    SyncClient.getInstance().more(this, options);
  }

  public void updateSourceCache() {
    SyncClient.getInstance().updateCache(this);
  }

  @Override
  public void onCreate(List result) {
    if (adapter == null || result.isEmpty()) {
      return;
    }
    Message previousMessage = null;
    if (adapter.getCount() > 0) {
      previousMessage = adapter.getItem(adapter.getCount() - 1);
    }

    boolean hasOffset = false;
    for (int i = result.size() - 1; i >= 0; i--) {
      Message message = (Message) result.get(i);
      messages.add(message);
      if (!showThis(message)) {
        continue;
      }

      // Action messages for a task start are kept in messages but never shown in this list.
      if (message.type == Message.TYPE_ACTION && message.originalReceipt != null && message.originalReceipt.action == Receipt.ACTION_TASK_START) {
        continue;
      }
      if (previousMessage != null && message.createdAt < previousMessage.createdAt) {
        adapter.add(message);
        hasOffset = true;
        continue;
      }
      adapter.insert(message, 0);
      previousMessage = message;
    }

    if (hasOffset) {
      sortAdapter();
    } else {
      // Only the top rows changed, so dividers are recomputed for the inserted block plus the old
      // rows right below it; 3 new rows in a list of 10 gives setDividers(5).
      setDividers(Math.min(result.size() + 2, adapter.getCount()));
    }
  }

  @Override
  public void onUpdate(List result) {
    if (adapter == null) return;
    for (Object raw : result) {
      Message message = (Message) raw;
      // Removing before adding replaces an earlier equal entry instead of keeping both.
      messages.remove(message);
      messages.add(message);
      if (showThis(message)) adapter.update(message);
    }

    sortAdapter();
  }

  @Override
  public void onDelete(List result) {
    if (adapter == null) return;
    for (Object raw : result) {
      Message message = (Message) raw;
      messages.remove(message);
      if (showThis(message)) adapter.remove(message);
    }

    sortAdapter();
  }

  @Override
  public void onIdChange(Object object, String originalId) {
    onIdChange((Message) object, originalId);
  }

  /**
   * Update a message in the list.
   *
   * @param message the message
   * @param originalId the id the view had for this message before it was persisted
   */
  public void onIdChange(Message message, String originalId) {
    // Returns before touching messages when the message is filtered out, so messages keeps the
    // entry under the old id in that case.
    if (adapter == null || !showThis(message)) return;
    // A bare message carrying only the old id, built just to remove the entry stored under that
    // id.
    Message temporaryMessage = new Message();
    temporaryMessage.id = originalId;
    messages.remove(temporaryMessage);
    messages.add(message);

    adapter.idChange(message, originalId);
    sortAdapter();
  }

  @Override
  public void onServer(boolean connected, ApiError error) {
    // Connection changes only raise a toast; the error argument is not used.
    Application.getInstance().networkToast(this, connected);
  }

  @Override
  public void onLoadState(LoadState loadState) {
    // Leaving FULLY_LOADED puts the moreMessage row back, and reaching it removes the row. Each
    // LOADED state with fewer than 20 listed rows requests another page, so paging repeats until
    // 20 rows are listed or all are loaded.
    if (state == LoadState.FULLY_LOADED && loadState != LoadState.FULLY_LOADED) {
      adapter.add(moreMessage);
    }
    state = loadState;
    if (state == LoadState.FULLY_LOADED) {
      adapter.remove(moreMessage);
    } else if (loadState == LoadState.LOADED && adapter.getListedItems().size() < 20) {
      more();
    }
  }

  private boolean showThis(Message message) {
    // The assignee check comes first and the sender check runs only when it fails, so a task we
    // sent to ourselves appears only under my tasks.
    boolean meAsAssignee = message.assignees != null && message.assignees.contains(ourId);
    boolean meAsSender = false;
    if (!meAsAssignee) {
      meAsSender = TextUtils.equals(message.from.id, ourId);
    }

    // && binds tighter than ||, so this reads as (showMyTasks and assignee) or (not showMyTasks
    // and sender).
    return showMyTasks && meAsAssignee || !showMyTasks && meAsSender;
  }

  private void sortAdapter() {
    // Sorts, recomputes dividers over every row and refreshes the button counts, which may have
    // changed with the data.
    adapter.sort();
    setDividers(adapter.getCount());
    adjustCategoryButtons();
  }

  private void setDividers(int count) {
    // Starting at 0 gives the first dated row a divider. OTHER rows are skipped, and STARTED or
    // ENCOUNTERED_FAILURE rows get no divider; neither kind updates previousDay. Rows on days D1,
    // D1, D2 get D1, 0, D2, and a view is redrawn only when its value changes.
    long previousDay = 0;
    for (int i = 0; i < count; i++) {
      Message message = adapter.getItem(i);
      if (message.operationStatus == MessageStatus.OTHER) continue;
      if (message.operationStatus == MessageStatus.STARTED || message.operationStatus == MessageStatus.ENCOUNTERED_FAILURE) {
        message.dividerDay = 0;
        continue;
      }

      long day = DateFormatter.getDayOfDate(message.createdAt);
      long dividerDay = day != previousDay ? day : 0;
      if (message.dividerDay != dividerDay) {
        message.dividerDay = dividerDay;
        adapter.updateView(message);
      }
      previousDay = day;
    }
  }

  /**
   * Scan the messages visible in the tasks view and queue read receipts for
   * those that are received or completed.
   */
  private void revealedReads() {
    // Only RECEIVED or COMPLETED rows among the visible items are queued for a read receipt.
    List views = adapter.getVisibleItems();
    for (Object raw : views) {
      Message message = (Message) raw;
      if (message.operationStatus == MessageStatus.RECEIVED || message.operationStatus == MessageStatus.COMPLETED) {
        readMessage(message);
      }
    }
  }

  /**
   * Queue a read receipt for the message while the tasks are revealed.
   */
  @Override
  public void readMessage(Message message) {
    if (!tasksRevealed) return;
    // The timer is posted only when the set is empty, so every message queued within that second
    // joins one batch.
    if (readAcknowledgements.isEmpty()) {
      // send acknowledgements in 1000 ms
      listView.postDelayed(new AcknowledgeReadRunnable(this), 1000);
    }
    readAcknowledgements.add(message);
  }

  /**
   * Cause read receipts to be sent to the server.
   */
  public void sendReadAcknowledgements() {
    final List<Receipt> receipts = new ArrayList(readAcknowledgements.size());
    // The copy is taken before the set is cleared so the callback still gets the batch, and the
    // next readMessage call starts a new timer.
    final ArrayList<Message> readCopy = new ArrayList(readAcknowledgements);
    Iterator it = readAcknowledgements.iterator();
    while (it.hasNext()) {
      Message message = (Message) it.next();
      receipts.add(new Receipt(message.id));
    }

    readAcknowledgements.clear();
    SyncClient.getInstance().createNow(receipts, new MarkReadCallback(this, readCopy));
  }

  /**
   * Show changes in a message if it belongs to the current task view.
   *
   * @param message the message that changed
   */
  @Override
  public void updateMessage(Message message) {
    // Messages outside the current category are ignored; accepted ones are redrawn and the list is
    // sorted again.
    if (showThis(message)) {
      adapter.update(message);
      sortAdapter();
    }
  }

  /**
   * Track which task view the user is looking at.
   */
  private void trackTaskViews() {
    // Sends one of two event names, chosen by the current category, tagged with the user id.
    User user = AppConfig.getInstance().getUser();
    if (showMyTasks) {
      TrackingHandler.getInstance().trackEvent("ViewTaskForMe",
        ImmutableMap.of("user", user.id)
      );
    } else {
      TrackingHandler.getInstance().trackEvent("ViewTaskSentTasks",
        ImmutableMap.of("user", user.id)
      );
    }
  }
}
