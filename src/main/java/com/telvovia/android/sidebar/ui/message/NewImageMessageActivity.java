/*
 * Lets the user take a photo or pick one from the gallery, add a caption, and hand the result back
 * to the calling activity. onCreate prepares the camera fragment with this activity as its image
 * sender, the caption editor, the gallery and camera-switch buttons, and a send button whose long
 * press is enabled only when the caller allows tasks. A gallery pick is recoded into imageUri and
 * shown in place of the camera preview. takeAndSend records whether a task was asked for, then
 * either takes a picture or processes imageUri. sendImage returns the path, task flag, trimmed
 * caption and photo source, then finishes.
 */
package com.telvovia.android.sidebar.ui.message;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.telvovia.android.sidebar.AppConfig;
import com.telvovia.android.sidebar.Application;
import com.telvovia.android.sidebar.R;
import com.telvovia.android.sidebar.api.TrackingHandler;
import com.telvovia.android.sidebar.ui.BaseHeaderActivity;
import com.telvovia.android.sidebar.util.CameraFragment;
import com.telvovia.android.sidebar.util.ImagePicker;
import com.telvovia.android.sidebar.util.ImageSender;
import com.telvovia.android.sidebar.util.SidebarLongPressListener;

import java.io.IOException;

/**
 * The activity to let user take or find a photo to send.
 */
public class NewImageMessageActivity extends BaseHeaderActivity
        implements ImageSender {

    private static final String TAG = "NewImageMessageActivity";

    /**
     * The same size and quality limits go to the camera setup and to the gallery recode, so both
     * sources are held to one bound.
     */
    private static final int IMAGE_MAX_HEIGHT = 1024;
    private static final int IMAGE_MAX_WIDTH = 1024;
    private static final int IMAGE_QUALITY = 75;
    /**
     * The send tip is shown on at most three openings that allow tasks; the count lives in a
     * preference.
     */
    private static final int SEND_TIP_SHOW_NUMBER = 3;
    private static final String SEND_TIP_SHOWN_COUNT_PREF = "imageSendTipCount";

    CameraFragment cameraFragment;
    ImageView photoView;
    EditText captionEditText;
    LinearLayout sendHintView;

    /**
     * Null means the camera is the source; it is set only by a gallery pick that decodes without
     * error.
     */
    private Uri imageUri = null;

    /**
     * Written by takeAndSend and read back by sendImage, so it carries the send choice across the
     * asynchronous capture.
     */
    private boolean isTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.message_new_image_message);

        Intent intent = getIntent();
        // Defaults to false, which turns off the long press and hides the send tip.
        boolean canTakeATask = intent.getBooleanExtra("canBeATask", false);
        // Setup the camera fragment
        cameraFragment = (CameraFragment)getSupportFragmentManager().findFragmentById(R.id.message_new_image_message_camera);
        // Passing this as the ImageSender is how the fragment's finished image comes back through
        // sendImage.
        cameraFragment.setUpCamera(IMAGE_MAX_WIDTH, IMAGE_MAX_HEIGHT, IMAGE_QUALITY, true, this);
        View cameraTouchView = cameraFragment.getView();
        cameraTouchView.setOnClickListener(new ToggleCaptionClickListener(this));
        // Setup the picture options
        photoView = (ImageView)findViewById(R.id.message_new_image_message_photo);
        photoView.setOnClickListener(new ToggleCaptionButtonClickListener(this));
        captionEditText = (EditText)findViewById(R.id.message_new_image_message_caption);
        captionEditText.setHorizontallyScrolling(false);
        captionEditText.setLines(8);
        captionEditText.setOnFocusChangeListener(new CaptionFocusChangeListener(this));
        // Setup the gallery button
        ImageButton galleryButton = (ImageButton)findViewById(R.id.message_new_image_message_gallery);
        galleryButton.setOnClickListener(new PickPhotoClickListener(this));
        // Setup the camera switch button
        ImageButton cameraSwitchButton = (ImageButton)findViewById(R.id.message_new_image_message_switch_camera);
        cameraSwitchButton.setOnClickListener(new CameraToggleListener(this));
        // With only one camera there is nothing to switch to, so the button is hidden.
        if (!cameraFragment.hasTwoCameras()) {
            cameraSwitchButton.setVisibility(View.GONE);
        }

        // Setup the send button
        Button send = (Button)findViewById(R.id.message_new_image_message_send);
        // Set the text based on what we got from the intent.
        int actionNameResource = intent.getIntExtra("actionNameResource", R.string.message_new_image_message_send);
        // The caller may rename the action through "actionNameResource"; the default is the plain
        // send label.
        send.setText(actionNameResource);

        // Setup the long-press send task
        SidebarLongPressListener longPressListener;
        View longTapStatusView = findViewById(R.id.message_new_image_message_long_tap_status);
        longPressListener = new SidebarLongPressListener(longTapStatusView, new NewImageMessageTapListener(this));
        // The long press is the task path, so it is enabled only when the caller passed
        // canBeATask.
        longPressListener.enableLongTap(canTakeATask);
        send.setOnTouchListener(longPressListener);

        // Setup the tip shown or not
        AppConfig config = AppConfig.getInstance();
        sendHintView = (LinearLayout)findViewById(R.id.message_new_image_message_send_hint_layout);
        int showedCount = config.getIntPref(SEND_TIP_SHOWN_COUNT_PREF);
        // E.g. a stored count of 0 shows the tip and saves 1; once the count reaches 3 the tip
        // stays hidden. Openings without task support neither show nor count.
        if (!canTakeATask || showedCount >= SEND_TIP_SHOW_NUMBER) {
            sendHintView.setVisibility(View.GONE);
        } else {
            sendHintView.setOnClickListener(new SendHintDismissListener(this));
            ++showedCount;
            config.setPref(SEND_TIP_SHOWN_COUNT_PREF, showedCount);
        }

        // Setup the close button
        ImageButton closeButton = (ImageButton)findViewById(R.id.message_new_image_message_close);
        closeButton.setOnClickListener(new BackButtonListener(this));

    }

    @Override
    public void onResume() {
        super.onResume();
        TrackingHandler.getInstance().trackEvent("ViewMessagePhotoCreate");
    }

    // Hide keyboard (if any) before leaving.
    @Override
    public void onBackPressed(){
        InputMethodManager imm = (InputMethodManager)this.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(captionEditText.getWindowToken(), 0);
        super.onBackPressed();
    }

    /**
     * Tapping the camera or the picked photo toggles caption focus, raising or dropping the
     * caption editor.
     */
    final void toggleCaptionEdit() {
        if (captionEditText.isFocused()) {
            captionEditText.clearFocus();
        } else {
            captionEditText.requestFocus();
        }

    }

    final void takeAndSend(boolean isTask) {
        captionEditText.setHint("");
        this.isTask = isTask;
        // With no picked image the camera captures now; otherwise the recoded gallery file goes
        // through the same fragment processing.
        if (imageUri == null) {
            cameraFragment.takePicture();
        } else {
            cameraFragment.processImage(imageUri);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Is the result the right request and not a cancel?
        if (resultCode == RESULT_OK && requestCode == REQUEST_PICK_FROM_GALLERY) {
            imageUri = ImagePicker.parsedImageUri(requestCode, this, data, null);
            // did we get an image?
            if (imageUri == null) {
                Application.getInstance().alert(R.string.image_decode_error_title, R.string.image_decode_error_text, this);
                return;
            }

            // Resize and display the image
            try {
                // The pick is first recoded to at most 1024 by 1024 at quality 75, then the
                // recoded file is decoded for the preview.
                imageUri = ImagePicker.recodeImage(imageUri, IMAGE_MAX_WIDTH, IMAGE_MAX_HEIGHT, IMAGE_QUALITY, this);
                Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), imageUri);


                photoView.setImageBitmap(bitmap);
                photoView.setVisibility(View.VISIBLE);
                // Hiding the preview switches the screen to the picked photo, and sendImage reads
                // photoView's visibility to report "library".
                cameraFragment.getView().setVisibility(View.GONE);

                TrackingHandler.getInstance().trackEvent("DoPhotoMessageSelect");

            } catch (OutOfMemoryError e) {
                // The camera stays in use for sending, as with no pick.
                imageUri = null;
                Application.getInstance().alert(R.string.image_decode_error_memory_title, R.string.image_decode_error_memory_text, this);
            } catch (IOException e) {
                // A failed recode or decode resets imageUri, so sending uses the camera again.
                imageUri = null;
                Application.getInstance().alert(R.string.image_decode_error_title, R.string.image_decode_error_text, this);
            }
        }
    }

    @Override
    public void sendImage(Uri uri) {
        // Hide the keyboard and hand the image back to the caller
        InputMethodManager imm = (InputMethodManager)this.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(captionEditText.getWindowToken(), 0);
        Intent resultData = new Intent();
        // Without a URI no localPath is added, and the result below becomes RESULT_CANCELED.
        if (uri != null) {
            resultData.putExtra("localPath", uri.getPath());
        }

        resultData.putExtra("isTask", isTask);
        // The caption is trimmed, so a caption of spaces only comes back empty.
        resultData.putExtra("caption", captionEditText.getText().toString().trim());
        String photoSource;
        // A visible picked photo wins; otherwise the camera in use decides between "rear camera"
        // and "front camera".
        if (photoView.getVisibility() == View.VISIBLE) {
            photoSource = "library";
        } else if (cameraFragment.usingRearCamera()) {
            photoSource = "rear camera";
        } else {
            photoSource = "front camera";
        }
        resultData.putExtra("photoSource", photoSource);
        setResult(uri == null ? RESULT_CANCELED : RESULT_OK, resultData);
        finish();
    }
}
