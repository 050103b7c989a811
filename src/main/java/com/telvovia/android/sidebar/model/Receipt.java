/*
 * Models an action a user takes on a message, such as a read, task start, done, thanks or remind
 * and their undos, optionally with an attached image. A locally built receipt takes the current
 * user and a creation time, and send() numbers it, queues it through SyncClient and reports it to
 * TrackingHandler. While its message still has a local id, readyToGoToServer holds it back, and
 * queuedCreate swaps in the server id once that message is created.
 */
package com.telvovia.android.sidebar.model;

import android.text.TextUtils;

import com.telvovia.android.sidebar.AppConfig;
import com.telvovia.android.sidebar.api.SyncClient;
import com.telvovia.android.sidebar.api.TrackingHandler;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Receipt extends SidebarObject {

    public static final int ACTION_READ = 1;
    public static final int ACTION_TASK_START = 2;
    public static final int ACTION_TASK_DONE = 3;
    public static final int ACTION_TASK_THANKS = 4;
    public static final int ACTION_TASK_REMIND = 5;
    public static final int ACTION_IMAGE = 6;
    public static final int ACTION_TASK_UNDO_START = 7;
    public static final int ACTION_TASK_UNDO_DONE = 8;
    public static final int ACTION_TASK_UNDO_THANKS = 9;
    public static final int ACTION_TASK_UNDO_REMIND = 10;

    public String message;
    public Member user;
    /**
     * Defaults to ACTION_READ for constructed receipts; fromJSON overwrites it, with 0 when the
     * key is missing.
     */
    public int action = ACTION_READ;
    public long createdAt;
    public List images;

    public Receipt() {
        user = new Member();
    }

    public Receipt(final JSONObject jJson) {
        fromJSON(jJson);
    }

    public Receipt(final String messageId, final int action, final String caption, final String imagePath) {
        // Sets message through the one-argument constructor, which leaves user null until the next
        // line.
        this(messageId);

        this.user = AppConfig.getInstance().getUser();

        this.action = action;
        // Seconds since the epoch plus QUEUED_MESSAGE_TIME_ADDITION, stamped the same way Message
        // stamps locally composed messages.
        this.createdAt = (new Date().getTime() / 1000) + QUEUED_MESSAGE_TIME_ADDITION;

        // Only a local image path creates images, holding one MessageImage with caption and path
        // but no server references; otherwise images stays null.
        if (imagePath != null) {
            images = new ArrayList(1);

            images.add(new MessageImage(null, null, caption, imagePath));
        }
    }

    public Receipt(final String messageId) {
        this.message = messageId;
    }

    public Receipt(final String messageId, final int action) {
        this(messageId, action, null, null);
    }

    @Override public void fromJSON(final JSONObject jJson) {
        // A null object only gives user an empty Member; the other fields keep their values.
        if (jJson == null) {
            user = new Member();
            return;
        }

        super.fromJSON(jJson);

        message = jJson.optString("message");
        user = new Member(jJson.optJSONObject("user"));
        action = jJson.optInt("action");
        createdAt = jJson.optLong("createdAt");

        final JSONArray imagesArray = jJson.optJSONArray("images");
        if (imagesArray != null) {
            images = new ArrayList(imagesArray.length());
            for (int i = 0; i < imagesArray.length(); i++) {
                images.add(new MessageImage(imagesArray.optJSONObject(i)));
            }
        } else {
            images = new ArrayList(0);
        }
    }

    public void send() {
        setSerial();
        SyncClient.getInstance().queueCreate(this);
        if (message == null) {
            TrackingHandler.getInstance().trackEvent("DebugNullMessageSendMessageReceipt");
        } else {
            // Actions other than done, thanks and remind are tracked under the event name ?.
            String event = "?";
            switch (action) {
                case ACTION_TASK_DONE:
                    event = "DoTaskDone";
                    break;
                case ACTION_TASK_THANKS:
                    event = "doTaskThanks";
                    break;
                case ACTION_TASK_REMIND:
                    event = "DoTaskRemind";
                    break;
            }
            TrackingHandler.getInstance().trackEvent(event, com.google.common.collect.ImmutableMap.of("message", message));
        }
    }

    @Override public boolean readyToGoToServer() {
        // False while message still starts with the local prefix, so the receipt waits until its
        // message has a server id.
        return !isLocalId(message);
    }

    @Override public void queuedCreate(final SidebarObject createdObject, final String localId) {
        // Called with the created object and the local id it replaced; e.g. message local_x with
        // createdObject.id abc becomes abc, after which readyToGoToServer returns true.
        if (TextUtils.equals(this.message, localId)) {
            this.message = createdObject.id;
        }
    }
}
