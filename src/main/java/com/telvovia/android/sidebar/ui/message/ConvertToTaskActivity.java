/*
 * Turns an existing message into a new task. onCreate decodes the message from the "messageJSON"
 * extra, resolves its group and the other party's label, and prefills the text editor and, when
 * the first image has an original URL, the photo and caption editor. Tapping the For button opens
 * a popup to pick "me" or the other party, and the button's text is the only record of that
 * choice. sendMessage reads it back by comparing the text with theOther plus the arrow, builds the
 * task with the edited text and caption, sends it, and closes the screen with RESULT_OK.
 */
package com.telvovia.android.sidebar.ui.message;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.telvovia.android.sidebar.AppConfig;
import com.telvovia.android.sidebar.R;
import com.telvovia.android.sidebar.api.SyncClient;
import com.telvovia.android.sidebar.api.TrackingHandler;
import com.telvovia.android.sidebar.model.Group;
import com.telvovia.android.sidebar.model.Message;
import com.telvovia.android.sidebar.model.MessageImage;
import com.telvovia.android.sidebar.ui.BaseHeaderActivity;
import com.telvovia.android.sidebar.util.DensityUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lets the user create a task from a message.
 */
public class ConvertToTaskActivity extends BaseHeaderActivity implements View.OnClickListener {

    private static final String TAG = "ConvertTextToTaskActivity";


    /**
     * Decoded source message: its id and group go into every tracking event, and its text and
     * first image seed the editors.
     */
    Message message;
    /**
     * Stays null when the message has no group or AppConfig has no such group; sendMessage acts
     * only when it is non-null.
     */
    Group group;
    /**
     * Only set when the first image has a non-empty original URL; it decides whether the caption
     * editor shows, which view event is tracked, and whether sendMessage attaches an image.
     */
    MessageImage messageImage; // Only non-null if we have a photo

    EditText messageView;
    EditText captionView;

    Button forButton;
    Button themButton;
    Button meButton;

    /**
     * Set each time the For popup opens and cleared once a new choice closes it.
     */
    PopupWindow popupWindow;

    /**
     * Label for the non-"me" choice; it stays the bare arrow unless the group resolves, in which
     * case it becomes the group's name as shown to the current user.
     */
    String theOther = "\u25bc";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Setup Content view
        setContentView(R.layout.message_convert_to_task);
        setBackAnim(R.anim.stay_steady, R.anim.fade_out);

        // Setup message object
        Intent intent = getIntent();
        // A missing or malformed messageJSON extra falls back to an empty Message, so the screen
        // still opens; group then stays null and sendMessage does nothing.
        try {
            message = new Message(new JSONObject(intent.getStringExtra("messageJSON")));
        } catch (JSONException e) {
            Log.e(TAG, "unable to decode JSON", e);
            message = new Message();
        }

        if (message.group != null) {
            // The group id from the message is looked up in the local config, so an unknown group
            // leaves group null and theOther unchanged.
            group = AppConfig.getInstance().getGroup(message.group);
            if (group != null) {
                theOther = group.displayName(AppConfig.getInstance().getUser().id);
            }
        }

        // Setup "For" button info
        forButton = (Button)findViewById(R.id.message_convert_to_task_for);
        // The task defaults to "me", so sendMessage assigns it to the current user unless "them"
        // is picked.
        forButton.setText(getString(R.string.global_me) + " \u25bc");
        forButton.setOnClickListener(this);


        // Setup message view with original message
        messageView = (EditText)findViewById(R.id.message_convert_to_task_message);
        // Add the text to the edit text
        if (!TextUtils.isEmpty(message.text)) {
            messageView.setText(message.text);
            // Move the cursor to the end of the text
            messageView.setSelection(messageView.length());
            messageView.setVisibility(View.VISIBLE);
            messageView.requestFocus();
        } else {
            // A hidden editor still holds empty text, so sendMessage then sends an empty string as
            // the task text.
            messageView.setVisibility(View.GONE);
        }

        // Find image view and caption editor
        NetworkImageView photoView = (NetworkImageView)findViewById(R.id.message_convert_to_task_photo);
        captionView = (EditText)findViewById(R.id.message_convert_to_task_caption);
        captionView.setOnEditorActionListener(new ConvertToTaskEditorListener(this));
        captionView.setHorizontallyScrolling(false);
        // With horizontal scrolling off, the caption wraps over up to eight lines instead of
        // running on one.
        captionView.setLines(8);

        // Take our first image
        messageImage = null;
        if (message.images != null && !message.images.isEmpty()) {
            messageImage = message.images.get(0);
        }
        // Make sure the image has an original URL
        if (messageImage != null && TextUtils.isEmpty(messageImage.original)) {
            // An image without an original URL is dropped because the loader below needs that URL;
            // it then counts as having no photo.
            messageImage = null;
        }

        // Has an Image?
        if (messageImage != null) {
            // Add in a caption
            if (!TextUtils.isEmpty(messageImage.caption)) {
                // An existing caption is kept as the starting text, and sendMessage writes
                // whatever the editor holds onto the new image.
                captionView.setText(messageImage.caption);
            }
            captionView.setVisibility(View.VISIBLE);

            // Load the image
            String strTempImageURL = messageImage.original;
            ProgressBar progressBar = (ProgressBar)findViewById(R.id.message_convert_to_task_progress_bar);
            progressBar.setVisibility(View.VISIBLE);
            photoView.setVisibility(View.VISIBLE);
            // The load request uses the original URL; the listener gets the progress bar and photo
            // view to update when the response arrives.
            SyncClient.getInstance().getImageLoader().get(strTempImageURL,new ImageLoadListener(this, progressBar, photoView, strTempImageURL));
            photoView.setOnClickListener(new CaptionFocusClickListener(this));


        } else {
            // Hide the image and caption
            photoView.setVisibility(View.GONE);
            // With no image, sendMessage never reads the caption editor.
            captionView.setVisibility(View.GONE);
        }

        // Setup the create task button
        Button createTaskButton = (Button)findViewById(R.id.message_convert_to_task_create_task);
        createTaskButton.setOnClickListener(new SendClickListener(this));

        // Setup the cancel button
        Button cancelButton = (Button)findViewById(R.id.message_convert_to_task_cancel);
        cancelButton.setOnClickListener(new BackClickListener(this));
    }
    @Override
    public void onResume() {
        super.onResume();
        if (messageImage != null) {
            // Two event names separate the photo edit screen from the text-only one; both carry
            // the source message id.
            TrackingHandler.getInstance().trackEvent("ViewTaskConvertPhotoEdit", com.google.common.collect.ImmutableMap.of("message", message.id));
        } else {
            TrackingHandler.getInstance().trackEvent("ViewTaskConvertTextEdit", com.google.common.collect.ImmutableMap.of("message", message.id));
        }
    }

    // Hide keyboard (if any) before leaving.
    @Override
    public void onBackPressed(){
        InputMethodManager imm = (InputMethodManager)this.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(messageView.getWindowToken(), 0);
        super.onBackPressed();
    }


    @Override
    @SuppressWarnings({"ConstantConditions", "deprecation"})
    public void onClick(View v) {
        // Handles three cases: the For button opens the popup, and the "them" and "me" controls
        // inside that popup change the choice.
        final int id = v.getId();
        // Do popup on "for" button.
        if (id == R.id.message_convert_to_task_for) {
            // Create popup view for choosing me or them
            LayoutInflater inflater = getLayoutInflater();
            // A fresh popup is inflated on every tap, so themButton and meButton always point at
            // the latest popup's buttons.
            View popupView = inflater.inflate(R.layout.message_convert_to_task_them_me, null);
            // Setup "them" button
            TextView themTextView = (TextView)popupView.findViewById(R.id.message_convert_to_task_them_me_them);
            themTextView.setText(theOther);
            themTextView.setOnClickListener(this);
            themButton = (Button)popupView.findViewById(R.id.message_convert_to_task_them_button);
            themButton.setOnClickListener(this);
            // Setup "me" button
            meButton = (Button)popupView.findViewById(R.id.message_convert_to_task_me_button);
            meButton.setOnClickListener(this);
            popupView.findViewById(R.id.message_convert_to_task_them_me_me).setOnClickListener(this);

            // set current them
            // The same test as sendMessage, since the bare arrow of an unresolved group is in the
            // "me" label too.
            boolean isThem = TextUtils.equals(forButton.getText().toString(), theOther + " \u25bc");
            themButton.setSelected(isThem);
            meButton.setSelected(!isThem);

            Display display = getWindowManager().getDefaultDisplay();
            int screenWidth;
            // The deprecated getWidth is used only below API 13, where Display.getSize does not
            // exist; that is why deprecation warnings are suppressed.
            if (Build.VERSION.SDK_INT >= 13) {
                Point size = new Point();
                display.getSize(size);
                screenWidth = size.x;
            } else {
                screenWidth = display.getWidth();
            }

            // Get the height from (height of button) + (y location) + 10dp
            int[] location = new int[2];
            v.getLocationInWindow(location);

            // Offset is the button's window y plus its height plus 10dp; e.g. a button at y 300
            // px, 120 px tall, with 10dp as 20 px, puts the popup top at 440 px.
            int buttonHeight = v.getMeasuredHeight() + location[1];
            buttonHeight += DensityUtils.dpToPx(10);

            // Full screen width and 210dp high; focusable, outside-touchable and given a
            // background so a tap outside can dismiss it.
            popupWindow = new PopupWindow(popupView, screenWidth, DensityUtils.dpToPx(210), true);
            popupWindow.setFocusable(true);
            popupWindow.setOutsideTouchable(true);
            popupWindow.setBackgroundDrawable(getResources().getDrawable(
                    R.drawable.message_convert_to_task_popup_backgroud));
            popupWindow.showAtLocation((ViewGroup)v.getParent(), Gravity.TOP, 0, buttonHeight);

            TrackingHandler.getInstance().trackEvent("DoTaskFor", com.google.common.collect.ImmutableMap.of("group", message.group));

        } else if (id == R.id.message_convert_to_task_them_me_them || id == R.id.message_convert_to_task_them_button) {
            // Click on "them"
            if (themButton.isSelected()) {
                // Tapping the option already chosen does nothing and leaves the popup open.
                return;
            }
            // Setting this text is what makes sendMessage leave the task unassigned.
            forButton.setText(theOther + " \u25bc");
            meButton.setSelected(false);
            themButton.setSelected(true);
            popupWindow.dismiss();
            popupWindow = null;

            TrackingHandler.getInstance().trackEvent("DoTaskChangeFor", com.google.common.collect.ImmutableMap.of("group", message.group));
        } else if (id == R.id.message_convert_to_task_them_me_me || id == R.id.message_convert_to_task_me_button) {
            // Click on "me"
            if (meButton.isSelected()) {
                return;
            }
            // Restoring the "me" label makes sendMessage assign the task to the current user
            // again.
            forButton.setText(getString(R.string.global_me) + " \u25bc");
            meButton.setSelected(true);
            themButton.setSelected(false);
            popupWindow.dismiss();
            popupWindow = null;

            TrackingHandler.getInstance().trackEvent("DoTaskChangeFor", com.google.common.collect.ImmutableMap.of("group", message.group));
        }
    }

    /**
     * Send the message.
     */
    final void sendMessage() {
        // Without a resolved group there is nowhere to send, so the screen simply stays open.
        if (group != null) {
            // If the task is for me, assign it to me
            List<String> assignees = null;
            // Any label other than theOther plus the arrow counts as "me" and gives a single-entry
            // list with the current user's id; choosing "them" leaves assignees null.
            if (!TextUtils.equals(forButton.getText().toString(), theOther + " \u25bc")) {
                assignees = new ArrayList<String>(1);
                assignees.add(AppConfig.getInstance().getUser().id);
            }
            // The text is read from messageView even when it was hidden, in which case it is
            // empty.
            Message newMessage = new Message(group.id, messageView.getText().toString(), null, true, assignees);
            // Handle adding caption to image by copying the image
            if (messageImage != null) {
                // The caption is set on a new MessageImage built from messageImage, not on the
                // source message's image itself.
                MessageImage newImage = new MessageImage(messageImage);
                newImage.caption = captionView.getText().toString();
                newMessage.addImage(newImage);
            }
            newMessage.send();
            InputMethodManager imm = (InputMethodManager)this.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(messageView.getWindowToken(), 0);
            setResult(RESULT_OK);
            finish();
            // Uses the same stay-then-fade pair passed to setBackAnim, so sending and going back
            // close the screen alike.
            overridePendingTransition(R.anim.stay_steady, R.anim.fade_out);
        }
    }

}
