/*
 * Robolectric tests send photo messages taken with the camera or picked from the gallery, and
 * check how they are uploaded and shown. DeviceCamera is installed as a shadow, and the @Before
 * method registers one rear camera turned 90 degrees. photoScreen() opens the photo screen from
 * the chat, and returnTo() delivers its result back to the chat by hand. sentPhoto() waits until a
 * photo message is stored on the server and its picture is drawn in the chat. The stored images
 * are read back over HTTP to check how they were cut and turned.
 */
package com.telvovia.android.sidebar.ui.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static com.telvovia.android.sidebar.TestSupport.idle;
import static com.telvovia.android.sidebar.TestSupport.tap;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.telvovia.android.sidebar.AppConfig;
import com.telvovia.android.sidebar.DeviceCamera;
import com.telvovia.android.sidebar.R;
import com.telvovia.android.sidebar.TestSupport;
import com.telvovia.android.sidebar.TestUsers;
import com.telvovia.android.sidebar.api.SyncClient;
import com.telvovia.android.sidebar.model.Message;
import com.telvovia.android.sidebar.model.MessageImage;
import com.telvovia.android.sidebar.ui.PictureDialogFragment;
import com.telvovia.android.sidebar.ui.group.MessageListActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCamera;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URL;
import java.nio.file.Files;

/** J13: photo messages from the camera and the gallery, uploaded, sent and shown in the chat. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceCamera.class)
public class PhotoMessageTest {

    /** Opens the photo screen from the chat's camera button. */
    private static NewImageMessageActivity photoScreen(MessageListActivity chat) {
        // The camera button starts the photo screen, which the test then builds as the next
        // screen.
        chat.findViewById(R.id.group_message_list_button_send_camera).performClick();
        return TestSupport.nextScreen(chat, NewImageMessageActivity.class);
    }

    /** Hands the photo screen's result back to the chat, as the host does when it finishes. */
    private static void returnTo(MessageListActivity chat, NewImageMessageActivity photo) {
        // The photo screen must have finished with RESULT_OK before its result intent is passed to
        // the chat.
        assertTrue(photo.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(photo).getResultCode());
        shadowOf(chat).receiveResult(photo.getIntent(), Activity.RESULT_OK, shadowOf(photo).getResultIntent());
        idle(100);
    }

    /** Waits for the photo message to be sent and its picture loaded; returns its row. */
    private static MessageListItem sentPhoto(ListView list) {
        // Holds the match found inside the lambda.
        MessageListItem[] row = new MessageListItem[1];
        TestSupport.waitFor("the sent photo", () -> {
            // Walks all adapter items, not only laid-out rows, because the message may be out of
            // view.
            for (int i = 0; i < list.getCount(); i++) {
                Message m = (Message) list.getItemAtPosition(i);
                // A message counts as sent once its first image's original is an http URL and its
                // id no longer starts with "local_".
                if (!m.images.isEmpty() && m.images.get(0).original != null && m.images.get(0).original.startsWith("http")
                        && !m.id.startsWith("local_")) {
                    // Selecting the item scrolls it into view. Then the child showing that same
                    // message object, compared by identity, is accepted only once its image view's
                    // first child has a drawable.
                    list.setSelection(i);
                    for (int c = 0; c < list.getChildCount(); c++) {
                        View child = list.getChildAt(c);
                        if (child instanceof MessageListItem && ((MessageListItem) child).message == m
                                && ((ImageView) ((MessageListItem) child).imageView.getChildAt(0)).getDrawable() != null) {
                            row[0] = (MessageListItem) child;
                        }
                    }
                }
            }
            return row[0] != null;
        });
        return row[0];
    }

    @Before
    public void camera() {
        // Camera id 0 is back-facing with orientation 90.
        Camera.CameraInfo rear = new Camera.CameraInfo();
        rear.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        rear.orientation = 90;
        ShadowCamera.addCameraInfo(0, rear);
    }

    @Test
    public void cameraPhotoWithCaptionIsSentShownAndOpened() throws Exception {
        TestUsers.signIn("555 500 0031", "Org");
        MessageListActivity chat = TestSupport.chat(TestUsers.group("Photos", 1), "Photos");
        NewImageMessageActivity photo = photoScreen(chat);
        // Tells the camera shadow that the preview surface is showing.
        DeviceCamera.surfaceShown(photo.findViewById(R.id.camera_surface));
        // the sensor's landscape picture, with EXIF saying it turns 90 degrees to stand upright
        DeviceCamera.picture = DeviceCamera.jpeg(120, 80, 6);
        photo.captionEditText.setText("Front door");
        // Sending finishes the photo screen, so returnTo can check its result.
        tap(photo.findViewById(R.id.message_new_image_message_send));
        returnTo(chat, photo);

        MessageListItem row = sentPhoto((ListView) chat.findViewById(android.R.id.list));
        assertEquals("Front door", row.message.images.get(0).caption);
        // cut to the portrait frame the user saw
        BufferedImage stored = javax.imageio.ImageIO.read(new URL(row.message.images.get(0).original));
        // The stored photo is taller than it is wide.
        assertTrue(stored.getHeight() > stored.getWidth());

        // Tapping the sent photo's row shows a PictureDialogFragment under the tag "picture".
        tap(row);
        idle(10);
        assertNotNull(chat.getSupportFragmentManager().findFragmentByTag("picture"));
        assertTrue(chat.getSupportFragmentManager().findFragmentByTag("picture") instanceof PictureDialogFragment);

        // a queued photo whose file is gone before its upload is dropped, and holds no request open
        File deleted = File.createTempFile("deleted", ".jpg");
        assertTrue(deleted.delete());
        // The open idler count is taken before the send, so it can be compared after the message
        // is dropped.
        int pending = SyncClient.getIdlerCount();
        // The image points at the deleted file's path.
        Message gone = new Message(row.message.group, "", new MessageImage(null, null, "", deleted.getPath()), false, null);
        gone.send();
        idle(100);
        // The message is not kept queued for create on the sync client.
        assertFalse(SyncClient.getInstance().queuedForCreate(gone));
        // The idler count must fall back to at most its earlier value.
        TestSupport.waitFor("no request held open", () -> SyncClient.getIdlerCount() <= pending);
    }

    @Test
    public void galleryPhotoIsTurnedByItsExifAndItsFailedUploadRetried() throws Exception {
        TestUsers.signIn("555 500 0032", "Org");
        MessageListActivity chat = TestSupport.chat(TestUsers.group("Photos", 1), "Photos");
        NewImageMessageActivity photo = photoScreen(chat);
        // The gallery button starts an ACTION_PICK intent, whose result the test supplies as a
        // file URI to a JPEG it wrote itself.
        photo.findViewById(R.id.message_new_image_message_gallery).performClick();
        Intent pick = shadowOf(photo).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        File picked = File.createTempFile("gallery", ".jpg");
        Files.write(picked.toPath(), DeviceCamera.jpeg(120, 80, 6));
        shadowOf(photo).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        assertEquals(View.VISIBLE, photo.photoView.getVisibility());

        // the server can't be reached when the upload starts; it is tried again 10 s later
        String httpUrl = AppConfig.getInstance().getHttpUrl();
        // Points uploads at a local address where they fail.
        AppConfig.getInstance().setPref("httpUrl", "http://localhost:9");
        tap(photo.findViewById(R.id.message_new_image_message_send));
        returnTo(chat, photo);
        ListView list = chat.findViewById(android.R.id.list);
        // The newest message is taken as the photo just sent; an image status of -1 is what the
        // test waits for as the failed upload.
        TestSupport.waitFor("the failed upload", () -> {
            Message last = (Message) list.getItemAtPosition(list.getCount() - 1);
            return !last.images.isEmpty() && last.images.get(0).status == -1;
        });
        AppConfig.getInstance().setPref("httpUrl", httpUrl);
        // Idles long enough for the retry to run against the restored URL.
        idle(10000);

        // the picked photo went up turned upright as its EXIF orientation says
        BufferedImage stored = javax.imageio.ImageIO.read(new URL(sentPhoto(list).message.images.get(0).original));
        // The 120 by 80 picture comes back 80 wide and 120 high, its sides swapped by the turn its
        // EXIF asks for.
        assertEquals(80, stored.getWidth());
        assertEquals(120, stored.getHeight());
    }
}
