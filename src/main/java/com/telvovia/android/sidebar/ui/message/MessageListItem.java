/*
 * Abstract list row for one message. bind() stores the activity, list, adapter, message and
 * supplier, and subclasses then call the protected fill helpers with their own view ids, since
 * every helper reads those fields. Task buttons get small listener classes that call back into
 * sendReceipt, which updates the message locally through the supplier before sending. A long press
 * reveals an inline convert layout whose buttons either open ConvertToTaskActivity or send a new
 * task for the current user built from this message. That layout is faded out by closeConvert or
 * hidden at once by startConvertEditor.
 */
package com.telvovia.android.sidebar.ui.message;

import android.animation.Animator.AnimatorListener;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telvovia.android.sidebar.AppConfig;
import com.telvovia.android.sidebar.Application;
import com.telvovia.android.sidebar.R;
import com.telvovia.android.sidebar.api.TrackingHandler;
import com.telvovia.android.sidebar.model.Group;
import com.telvovia.android.sidebar.model.Message;
import com.telvovia.android.sidebar.model.MessageImage;
import com.telvovia.android.sidebar.model.MessageStatus;
import com.telvovia.android.sidebar.model.Receipt;
import com.telvovia.android.sidebar.model.SidebarObject;
import com.telvovia.android.sidebar.ui.AvatarImageView;
import com.telvovia.android.sidebar.ui.BaseHeaderActivity;
import com.telvovia.android.sidebar.ui.DateTimeTextView;
import com.telvovia.android.sidebar.ui.LoadingImageView;
import com.telvovia.android.sidebar.ui.RelativeLayoutWithNotify;
import com.telvovia.android.sidebar.ui.group.MessageListActivity;
import com.telvovia.android.sidebar.util.DateFormatter;
import com.telvovia.android.sidebar.util.SidebarLongPressListener;

import java.util.ArrayList;
import java.util.List;

/**
 * View of one message in a list.
 */
public abstract class MessageListItem extends RelativeLayoutWithNotify
{
	// Debug tag
	private static final String TAG = MessageListItem.class.getSimpleName();

	/**
	 * Set in bind. sendReceipt applies a local receipt only when this is non-null.
	 */
	private MessageListSupplier messageListSupplier = null;
	
	// Views
	private LinearLayout dividerLayout;
	
	// Layout for converting a regular message to a task
	RelativeLayout convertView = null;

	// Fields to show data
	Message message;
	/**
	 * Host activity: it supplies strings, registers date views, starts intents and, when it is a
	 * MessageListActivity, tracks the open convert row.
	 */
	BaseHeaderActivity activity;
	/**
	 * Together with the adapter, used by ScrollToMessageRunnable to find this message's position
	 * and scroll to it.
	 */
	ListView listView;
	ArrayAdapter adapter;
	
	// Message image
	LoadingImageView imageView;

	// CONSTRUCTORS
	
	public MessageListItem(Context context)
	{
		super(context);
	}

	public MessageListItem(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public MessageListItem(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}
    
    // PUBLIC METHODS
	
	// Binds to the message and marks it read
    public void bind(BaseHeaderActivity activity, ListView listView, ArrayAdapter adapter, Message message, MessageListSupplier messageListSupplier)
    {
    	// The supplier must not be null, because it is dereferenced here for logging before any
    	// field is assigned.
    	Log.d(TAG, "bind task, message " + message.id + ", supplier " + messageListSupplier.toString());
    	this.activity = activity;
    	this.listView = listView;
    	this.adapter = adapter;
    	this.message = message;
    	this.messageListSupplier = messageListSupplier;
    	
    	// Set message read
    	if (message.operationStatus == MessageStatus.RECEIVED || message.operationStatus == MessageStatus.COMPLETED)
    	{
    		// Only RECEIVED and COMPLETED messages are reported as read. Queued or failed sends
    		// and any other status are not.
    		messageListSupplier.readMessage(message);
    	}
    }
    
    // PROTECTED METHODS

    // Fill internal date divider
    protected void fillDivider(int dividerLayout, int dividerText)
    {
    	// Cached so that getDividerHeight can read it later.
    	this.dividerLayout = (LinearLayout) this.findViewById(dividerLayout);
    	// A dividerDay of 0 means no divider. Any other value is formatted by DateFormatter.absDay
    	// and shown.
    	if (this.message.dividerDay != 0)
    	{
	    	((TextView) this.findViewById(dividerText)).setText(DateFormatter.absDay(this.message.dividerDay));
	    	this.dividerLayout.setVisibility(View.VISIBLE);
    	}
    	else
    	{
    	    this.dividerLayout.setVisibility(View.GONE);
    	}
    }
    
    /**
     * Needs fillDivider to have run first. Before the view is laid out, getHeight returns 0.
     */
    public int getDividerHeight()
    {
    	return dividerLayout.getHeight();
    }

    // Fill message text
    protected void fillText(int text)
    {
        TextView textView = (TextView) this.findViewById(text);
        String shown = this.message.getText(this.activity);
        // Null or empty text collapses the view instead of leaving a blank line.
        if (!TextUtils.isEmpty(shown))
        {
	        textView.setVisibility(View.VISIBLE);
	        textView.setText(shown);
        }
        else
        {
        	textView.setVisibility(View.GONE);
        }
    }
    
    // Fill short datetime text
    protected void fillDateShort(int datetime)
    {
        DateTimeTextView dateView = (DateTimeTextView) this.findViewById(datetime);
        // Rows are recycled, so the date view is cleaned up against the activity and then
        // registered with it again on each fill.
        dateView.cleanUp(this.activity);
        activity.addDateTimeTextView(dateView);
        dateView.setShortFormat(true);
        // The empty suffix and prefix wipe text left over from an earlier binding of this recycled
        // view.
        dateView.setAgo("");
        dateView.setPrefix("");
        dateView.setTime(this.message.createdAt);    	
    }
    
    // Fill short datetime ago text
    protected void fillDateShortAgo(int datetime)
    {
        DateTimeTextView dateView = (DateTimeTextView) this.findViewById(datetime);
        dateView.cleanUp(this.activity);
        activity.addDateTimeTextView(dateView);
        dateView.setShortFormat(true);
        // Same as fillDateShort, except for a localized "ago" suffix with a leading space.
        dateView.setAgo(" " + this.activity.getString(R.string.global_ago));
        dateView.setPrefix("");
        dateView.setTime(this.message.createdAt);    	
    }
    
    // Fill long datetime text
    protected void fillDateLong(int datetime)
    {
        DateTimeTextView dateView = (DateTimeTextView) this.findViewById(datetime);
        dateView.cleanUp(this.activity);
        activity.addDateTimeTextView(dateView);
        
        Resources res = activity.getResources();
        long date = this.message.createdAt;
        // The prefix is "queued" for STARTED and ENCOUNTERED_FAILURE, "failed" for FAILED and
        // "sent" for any other status.
        if (this.message.operationStatus == MessageStatus.STARTED || this.message.operationStatus == MessageStatus.ENCOUNTERED_FAILURE)
        {
        	String prefix = res.getString(R.string.group_message_list_entry_queued);
        	dateView.setPrefix(prefix + " ");

        	// Shift the time of a message not sent yet back
        	date = date - SidebarObject.QUEUED_MESSAGE_TIME_ADDITION; 
        }
        else if (this.message.operationStatus == MessageStatus.FAILED)
        {
        	String prefix = res.getString(R.string.group_message_list_entry_failed);
        	dateView.setPrefix(prefix + " ");
        }
        else
        {
        	String prefix = res.getString(R.string.group_message_list_entry_sent);
        	dateView.setPrefix(prefix + " ");
        }
        
        // For queued messages this is createdAt minus SidebarObject.QUEUED_MESSAGE_TIME_ADDITION.
        // For every other status it is createdAt unchanged.
        dateView.setTime(date);    	
    }
    
    // Fill date seen_by text
    protected void fillDateSeenBy(int datetime)
    {
        DateTimeTextView dateView = (DateTimeTextView) this.findViewById(datetime);
        dateView.cleanUp(this.activity);
        activity.addDateTimeTextView(dateView);
        
        Resources res = activity.getResources();
        
        // When anyone has read the message, the prefix carries the count and the time is 0. For
        // example, readCount 3 gives the seen-by text followed by " 3 ". With no readers, the row
        // shows the sent prefix with createdAt instead.
        if (this.message.readCount > 0)
        {
	        String prefix = res.getString(R.string.group_message_list_entry_seen_by);
	        
	        if (this.message.readCount > 0)
	        {
		        dateView.setPrefix(prefix + " " + this.message.readCount + " ");
	        }
	        else
	        {
	        	String none = res.getString(R.string.group_message_list_entry_none);
	        	dateView.setPrefix(prefix + " " + none + " ");
	        }
	
	        dateView.setTime(0);    	
        }
        else
        {
        	String prefix = res.getString(R.string.group_message_list_entry_sent);
        	dateView.setPrefix(prefix + " ");
        	
        	dateView.setTime(this.message.createdAt);
        }
    }

    // Fill avatar
    protected void fillAvatar(int avatar)
    {
        AvatarImageView avatarImageView = (AvatarImageView) this.findViewById(avatar);
        // The 150x150 thumbnail is used only if the profile flags an avatar and the URL is
        // non-empty. Otherwise setImage receives null.
        if (this.message.from.profile.hasAvatar && !TextUtils.isEmpty(this.message.from.avatar.thumb150x150))
        {
        	avatarImageView.setImage(this.message.from.avatar.thumb150x150);
        }
        else
        {
        	avatarImageView.setImage(null);
        }
    }
    
    // Fill task button
    protected void fillTask(int preview, int button, int assigneesInfo, boolean checkAssignees, String trackFrom)
    {
    	int closedBackground = R.drawable.ic_task_closed;
        AppConfig config = AppConfig.getInstance();
        String userId = config.getUser().id;
        // The current user wrote this message, which selects the creator branch below.
        boolean isMine = TextUtils.equals(this.message.from.id, userId);
        boolean isDoneByUs = this.message.isDoneByUs();
        boolean isClosed = this.message.isClosed();
        boolean isDoneByEveryone = this.message.isDoneByEveryone();
        
        // A button id of 0 means the layout has no task button. The method then does nothing, and
        // the assignee counter is not touched either.
        if (button != 0)
        {
	        ImageButton taskButton = (ImageButton) this.findViewById(button);
	        
	        if (taskButton != null)
	        {
	            // There are three roles: creator, assignee and bystander. Only the creator and
	            // assignee branches leave the button enabled.
	            if (isMine)
	            {
	            	// For the creator, a closed or fully done task shows "closed" only when it is
	            	// closed and not also for us, and "done" otherwise. Tapping it then leads to
	            	// undo.
	            	if (isClosed || isDoneByEveryone)
	            	{
	            		if (isClosed && !this.message.isForUs())
	            		{
	            			taskButton.setBackgroundResource(closedBackground);
	            		}
	            		else
	            		{
	            			taskButton.setBackgroundResource(R.drawable.ic_task_done);
	            		}
	            		
	            		taskButton.setEnabled(true);
	            		taskButton.setOnClickListener(new UndoTaskClickListener(this, userId, trackFrom));
	            	}
	            	else
	            	{
	            		// It is not closed yet
	            		taskButton.setBackgroundResource(R.drawable.ic_task_open);
	                    taskButton.setEnabled(true);
	                    // When the creator taps an open task, it is marked done.
	                    taskButton.setOnClickListener(new TaskDoneClickListener(this, trackFrom));
	            	}
	            }
	            else if (this.message.assignees != null && this.message.assignees.contains(userId))
	            {
	                // For an assignee, "closed" takes precedence over their own done state, and
	                // tapping only explains that the task is closed.
	                if (isClosed)
	                {
	                	taskButton.setBackgroundResource(R.drawable.ic_task_closed);
	                    taskButton.setEnabled(true);
	                    taskButton.setOnClickListener(new TaskClosedClickListener(this));
	                }
	                else if (isDoneByUs)
	                {
	                	taskButton.setBackgroundResource(R.drawable.ic_task_done);
	                    taskButton.setEnabled(true);
	                    // An assignee's undo sends the receipt directly. UndoTaskClickListener,
	                    // used for the creator, may ask for confirmation first.
	                    taskButton.setOnClickListener(new TaskUndoClickListener(this, trackFrom));
	                }
	                else
	                {
	                	taskButton.setBackgroundResource(R.drawable.ic_task_open);
	                    taskButton.setEnabled(true);
	                    taskButton.setOnClickListener(new TaskDoneAssigneeClickListener(this, trackFrom));
	                }
	            }
	            else
	            {
	                if (isClosed)
	                {
	                	taskButton.setBackgroundResource(R.drawable.ic_task_closed);
	                }
	                else if (isDoneByEveryone)
	                {
	                	taskButton.setBackgroundResource(R.drawable.ic_task_done);
	                }
	                else
	                {
	                	taskButton.setBackgroundResource(R.drawable.ic_task_open_disabled);
	                }
	
	                // Bystanders see the task state but cannot change it.
	                taskButton.setEnabled(false);
	            }
	            
	            TextView assignees = (TextView) this.findViewById(assigneesInfo);
	            
	            // The counter shows when it is requested and there are several assignees or the
	            // list is null. For example, 2 done out of 5 assignees gives "2 <out of> 5". A
	            // null list gives empty text.
	            if (checkAssignees && (this.message.assignees == null || this.message.assignees.size() > 1))
	            {
	            	assignees.setVisibility(View.VISIBLE);
	            	if (this.message.doneAssignees != null && this.message.assignees != null)
	            	{
	                	assignees.setText(String.valueOf(this.message.doneAssignees.size()) + " " + this.activity.getString(R.string.message_list_item_out_of) + " " + this.message.assignees.size());
	            	}
	            	else
	            	{
	            		assignees.setText("");
	            	}
	            }
	            else
	            {
	                assignees.setVisibility(View.GONE);
	            }
	        }
        }
    }
    
    // Send receipt, maybe update message locally
    final void sendReceipt(Message message, int operation, String trackFrom)
    {
        // This is the shared action for every task button and undo dialog.
        Receipt receipt = new Receipt(message.id, operation);
        
    	// With a supplier present, the receipt is first added to the local message and pushed to
    	// the list, so the row updates before send() is called.
    	if (messageListSupplier != null)
    	{
            message.addLocalReceipt(receipt);
            messageListSupplier.updateMessage(message);
        }
    	
    	receipt.send();
    	
    	// Only done and undo-done are tracked. ImmutableMap.of rejects null values, so the message
    	// id and trackFrom must be non-null here.
    	if (operation == Receipt.ACTION_TASK_DONE)
    	{
            TrackingHandler.getInstance().trackEvent(
                    "DoTaskDone",
                    com.google.common.collect.ImmutableMap.of("message", message.id, "from", trackFrom));    		
    	}
    	else if(operation == Receipt.ACTION_TASK_UNDO_DONE)
    	{
            TrackingHandler.getInstance().trackEvent(
                    "DoTaskUndoDone",
                    com.google.common.collect.ImmutableMap.of("message", message.id, "from", trackFrom));    		    		
    	}
    }

    // Fill for text
    protected void fillFor(int forText)
    {
    	TextView textView = ((TextView) this.findViewById(forText));
    	
    	// Layouts without this view skip it.
    	if (textView != null)
    	{
    		AppConfig config = AppConfig.getInstance();
	        String userId = config.getUser().id;
	        
	        String forName = null;
	        // With exactly one assignee, the label is "me" for the current user or the creator's
	        // display name for a self-assigned task. Every other case falls back to the group's
	        // display name for this user, or "?" if AppConfig does not know the group.
	        if (this.message.assignees != null && this.message.assignees.size() == 1)
	        {
	        	String assignee = this.message.assignees.get(0);
	        	
	        	if (TextUtils.equals(assignee, userId))
	        	{
	        		forName = activity.getString(R.string.global_me); 
	        	}
	        	else if (TextUtils.equals(assignee, this.message.from.id))
	        	{
	        		// Assigned to the task creator
	        		forName = this.message.from.displayName();
	        	}
	        }
	        
	        // If still null
	        if (forName == null)
	        {
	        	Group group = config.getGroup(this.message.group);
	        	if (group != null)
	        	{
	        		forName = group.displayName(userId);
	        	}
	        	else
	        	{
	        		forName = "?";
	        	}
	        }
	        
	        textView.setText(forName);
    	}
    }
    
    // Fill user name
    protected void fillName(int name)
    {
        ((TextView) this.findViewById(name)).setText(this.message.from.profile.fullName);
    }

    // Fill image
    protected void fillImages(int image)
    {
    	// Kept in imageView, which taskDetailOnTap, showConvert, convertToTaskListenerOnTap and
    	// MessageTapListener all read, so this has to run before them.
    	this.imageView = (LoadingImageView) this.findViewById(image);
    	MessageImage messageImage = null;
    	// Only the first image is shown. With no images, setImage receives null along with the
    	// message.
    	if (this.message.images != null && this.message.images.size() > 0)
    	{
    		messageImage = this.message.images.get(0);
    	}
    	
    	this.imageView.setImage(messageImage, this.message);
    }
    
    // Fill not completed cover
    protected void fillCover(int cover)
    {
    	View coverLayout = this.findViewById(cover);
        int operationStatus = this.message.operationStatus;
    	// STARTED, ENCOUNTERED_FAILURE and FAILED show the not-completed cover. Every other status
    	// hides it.
    	if (operationStatus == MessageStatus.STARTED || operationStatus == MessageStatus.ENCOUNTERED_FAILURE || operationStatus == MessageStatus.FAILED)
    	{
    		coverLayout.setVisibility(View.VISIBLE);
    	}
    	else
    	{
    		coverLayout.setVisibility(View.GONE);
    	}
    }

    // Open dedicated task
    protected void taskDetailOnTap(String trackFrom)
    {
        // Tapping the row opens the task detail.
        this.setOnClickListener(new OpenTaskDetailClickListener(this, trackFrom));
        
        if (imageView != null)
        {
        	// The image gets its own listener, so tapping it opens the same detail.
        	imageView.setOnClickListener(new OpenTaskDetailImageClickListener(this, trackFrom));
        }        
    }
    
    // Prepare the view for possible conversion to a task, set a long click listener to show it
    protected void convertToTaskListenerOnTap(int convertView, int topText, int text, int image, int convert, int send)
    {
        // Convert to task
        this.convertView = (RelativeLayout) this.findViewById(convertView);
        // Starts hidden; showConvert reveals it on a long press.
        this.convertView.setVisibility(View.GONE);

        // Convert to task button
        Button convertButton = (Button) this.findViewById(convert);
        convertButton.setOnClickListener(new ConvertButtonClickListener(this));
        
    	TextView topTextView = (TextView) this.findViewById(topText);
        // The convert layout previews the message text and first image under a "task for me"
        // heading.
        topTextView.setText(this.activity.getString(R.string.task_for_me));
        
        TextView textView = (TextView) this.findViewById(text);
        textView.setText(this.message.getText(this.activity));

        // Fill image
    	LoadingImageView imageView = (LoadingImageView) this.findViewById(image);
    	MessageImage messageImage = null;
    	if (this.message.images != null && this.message.images.size() > 0)
    	{
    		messageImage = this.message.images.get(0);
    	}
    	imageView.setImage(messageImage, this.message);

    	// Long tap shows the convert layout
        SidebarLongPressListener listener = new SidebarLongPressListener(new MessageTapListener(this));
        // Touches go through SidebarLongPressListener to MessageTapListener: a short tap opens the
        // image popup and a long tap shows this layout.
        listener.enableLongTap(true);
        this.setOnTouchListener(listener);
        
        if (this.imageView != null)
        {
        	// Applies only if fillImages has already bound imageView; otherwise the step is
        	// skipped.
        	this.imageView.setClickable(false);
        }
        
        Button sendTaskButton = (Button) this.findViewById(send);
        // The send button creates the task straight away, while the convert button opens the
        // editor.
        sendTaskButton.setOnClickListener(new CreateConvertedTaskClickListener(this));
    }
  
    // Shows the convert layout
    @SuppressLint("NewApi")
	final void showConvert()
    {
        // Tell the activity which item shows the convert layout
    	if (this.activity instanceof MessageListActivity)
    	{
    		((MessageListActivity) this.activity).openConvertItem(this);
    	}
    	
    	// Show text and buttons
        if (Build.VERSION.SDK_INT >= 12)
        {
        	// Alpha is set to 0 before the layout becomes visible, so it fades in over 700 ms. The
        	// null listener clears any hide listener left by closeConvert on the same animator,
        	// which would otherwise set the layout GONE.
        	convertView.setAlpha(0);
        	convertView.setVisibility(View.VISIBLE);
        	convertView.animate().alpha(1f).setDuration(700).setListener(null);
        }
        else
        {
	        convertView.setVisibility(View.VISIBLE);
        }
        
        // Make sure the item is visible
        final Runnable scroller = new ScrollToMessageRunnable(this);
        // Posted to the shared delay handler, so the scroll runs later rather than inside this
        // call.
        Application.getInstance().getDelayHandler().post(scroller); 
        
	    // Track
        if (this.imageView.getVisibility() == View.VISIBLE)
        {
        	// imageView is read without a null check, so fillImages must have run. The image
        	// view's visibility picks the photo or text event name.
        	TrackingHandler.getInstance().trackEvent("ViewTaskConvertPhoto", com.google.common.collect.ImmutableMap.of("message", this.message.id));        	
        }
        else
        {
        	TrackingHandler.getInstance().trackEvent("ViewTaskConvertText", com.google.common.collect.ImmutableMap.of("message", this.message.id));
        }
    }
    
    // Close convert animation
    @SuppressLint("NewApi")
	public void closeConvert()
    {
    	// Only a convert layout currently on screen is faded. On API 11 and higher, it fades over
    	// 300 ms and HideConvertAnimatorListener then sets it GONE.
    	if (this.convertView != null && this.convertView.isShown())
    	{
	        if (Build.VERSION.SDK_INT >= 11)
	        {
	        	AnimatorListener listener = new HideConvertAnimatorListener(this);
	        	this.convertView.animate().alpha(0.f).setDuration(300).setListener(listener);
	        }
    	}
    }
    
    // Convert button clicked
    final void startConvertEditor()
    {
        // Hidden at once, without animation. The message travels as JSON, and the result comes
        // back to the activity under REQUEST_CONVERT_TASK_EDIT.
        this.convertView.setVisibility(View.GONE);
        
        // Open editor
        Intent messageEdit = new Intent(this.activity, ConvertToTaskActivity.class);
        messageEdit.putExtra("messageJSON", this.message.toJSON());
        this.activity.startActivityForResult(messageEdit, BaseHeaderActivity.REQUEST_CONVERT_TASK_EDIT);
        this.activity.overridePendingTransition(R.anim.fade_in, R.anim.stay_steady);
    }
    
    // Send task button clicked
    final void createConvertedTask()
    {
    	// The new task copies the group and text, has one assignee (the current user) and carries
    	// at most the first image.
    	List<String> assignees = new ArrayList<String>(1);
    	AppConfig config = AppConfig.getInstance();
		assignees.add(config.getUser().id);
    	
		Message task = new Message(this.message.group, this.message.text, null, true, assignees);
		if (this.message.images != null && this.message.images.size() > 0)
		{
			task.addImage(this.message.images.get(0));
		}
		
		task.send();
		
		// After sending, a MessageListActivity host scrolls its list to the bottom.
		if (this.activity instanceof MessageListActivity)
		{
			((MessageListActivity) this.activity).scrollToBottom();
		}
    }
}
