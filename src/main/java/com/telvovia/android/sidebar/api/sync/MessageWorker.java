/*
 * Sends new messages, caches incoming ones with refreshed sender and receipt profiles, and raises
 * a system notification for messages from other users. createNow builds a mutable request body,
 * records the message and its serial, and then starts the request. updateSerial later re-reads the
 * serial from that stored message. Subscription events skip the user's own messages while the
 * create queue is active. Caching also prefetches thumbnails of unread messages through the shared
 * image loader, and updateUser propagates a member's profile change to every cached sender and
 * receipt.
 */
package com.telvovia.android.sidebar.api.sync;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.TaskStackBuilder;
import android.text.TextUtils;

import com.google.common.collect.ImmutableMap;
import com.telvovia.android.sidebar.Application;
import com.telvovia.android.sidebar.AppConfig;
import com.telvovia.android.sidebar.api.SyncClient;
import com.telvovia.android.sidebar.api.request.FilterGroupMessageList;
import com.telvovia.android.sidebar.model.Member;
import com.telvovia.android.sidebar.model.Message;
import com.telvovia.android.sidebar.model.MessageImage;
import com.telvovia.android.sidebar.model.MessageStatus;
import com.telvovia.android.sidebar.model.Receipt;
import com.telvovia.android.sidebar.model.SidebarObject;
import com.telvovia.android.sidebar.ui.PushNotificationBuilder;
import com.telvovia.android.sidebar.ui.onboard.AuthenticateActivity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Worker for Message objects; it sends new messages, keeps embedded profiles current and raises
 * notifications for incoming ones.
 */
public class MessageWorker extends Worker {
    public static final String TAG = "MessageWorker";

    /**
     * Holds the last message passed to createNow, so updateSerial can read its serial again. It
     * stays null until the first create.
     */
    private Message createdMessage = null;

    @Override
    public void collectionPut(SidebarObject object) {
        collectionPut((Message) object);
    }

    @Override
    public void createNow(SidebarObject object) {
        createNow((Message) object);
    }

    @Override
    public void onSubscriptionCreate(SidebarObject object) {
        onSubscriptionCreate((Message) object);
    }

    @Override
    public Class getWorkerClass() {
        return Message.class;
    }

    public void createNow(Message message) {
        // The message is stored before anything else, so the serial can be refreshed from it
        // later.
        createdMessage = message;
        path = "message/create";
        // A HashMap is used rather than ImmutableMap because keys are added conditionally and
        // fields such as text may be null, which ImmutableMap.of would reject.
        Map<String, Object> body = new HashMap<>();
        body.put("type", message.type);
        body.put("group", message.group);
        body.put("text", message.text);
        // Images and assignees are sent only when present and non-empty. Each image sends its
        // original URL and caption.
        if (message.images != null && message.images.size() > 0) {
            List<Map> imageMaps = new ArrayList<>();
            for (MessageImage image : message.images) {
                imageMaps.add(ImmutableMap.of("url", image.original, "caption", image.caption));
            }
            body.put("images", imageMaps);
        }
        if (message.assignees != null && message.assignees.size() > 0) {
            body.put("assignees", message.assignees);
        }

        content = body;

        // The serial category and the message's current serial are set before the request starts,
        // alongside path and content.
        serialCategory = "Message";
        serial = message.serial;

        initiateNowServerRequest();
    }

    @Override
    public void updateSerial() {
        // Copies the stored message's serial again, so any serial assigned to that object after
        // createNow is picked up. Before any create, this does nothing.
        if (createdMessage != null) {
            serial = createdMessage.serial;
        }
    }

    public void onSubscriptionCreate(Message object) {
        if (listener != null) {
            final AppConfig appConfig = AppConfig.getInstance();
            final String userId = AppConfig.getInstance().getUser().id;
            // The user's own messages are skipped while the create queue is active; everything
            // else goes to the base handler first.
            if (!SyncClient.getInstance().isCreateQueueActive() || !object.from.id.equals(userId)) {
                super.onSubscriptionCreate(object);
                // A notification needs three things: the message must come from someone else, its
                // group must not be the chat currently open, and the client must be subscribed to
                // that group's message list. For example, a message from another user in group
                // "g2" while "g1" is open notifies only if "g2" is subscribed.
                if (!TextUtils.equals(object.from.id, userId)
                        && !TextUtils.equals(object.group, appConfig.getCurrentChattingGroupId())) {
                    // The filter is built with the standard fetch size only to ask whether the
                    // client is subscribed to it. No fetch is made here.
                    final FilterGroupMessageList messagesList = new FilterGroupMessageList(object.group, AppConfig.FETCH_SIZE);
                    if (client.subscribedTo(messagesList)) {
                        notifyUser(object);
                    }
                }
            }
        }
    }

    private void notifyUser(Message object) {
        final Application application = Application.getInstance();
        Intent intent = new Intent(application, AuthenticateActivity.class);
        intent.putExtra("type", "groupMessage");
        intent.putExtra("groupIdFromNotification", object.group);
        // The task stack places AuthenticateActivity's parent activities under it. The extras tell
        // that activity to open the group named in the notification.
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(application);
        stackBuilder.addParentStack(AuthenticateActivity.class);
        stackBuilder.addNextIntent(intent);

        // FLAG_UPDATE_CURRENT makes an existing matching pending intent take the new extras, so
        // the latest group id is used.
        final PendingIntent pendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
        final PushNotificationBuilder notificationBuilder = new PushNotificationBuilder();
        // The notification text is the sender's display name, a colon and the message text, for
        // example "Ann: hello".
        final String message = object.from.displayName() + ": " + object.text;
        final ImmutableMap params = ImmutableMap.of("type", "groupMessage", "group", object.group);
        final Notification notification = notificationBuilder.buildNotification(message, params, pendingIntent);
        final NotificationManager notificationManager = (NotificationManager) application.getSystemService(Context.NOTIFICATION_SERVICE);
        // The id comes from the builder's getNextId for this text and these params, and it decides
        // whether a notification is added or replaced.
        notificationManager.notify(notificationBuilder.getNextId(message, params), notification);
    }

    @Override
    public Message createObject(JSONObject entity) {
        // An entity with a null or missing "from" yields null instead of a Message.
        return entity.isNull("from") ? null : new Message(entity);
    }

    @Override
    public List createList(int length) {
        return new ArrayList(length);
    }

    public void collectionPut(Message object) {
        // The sender and the user of each last receipt are embedded copies. They are refreshed
        // from the client's records before the message is cached.
        object.from.updateProfile(client.getUser(object.from.id));
        for (Receipt receipt : object.lastReceipts) {
            receipt.user.updateProfile(client.getUser(receipt.user.id));
        }

        collection.put(object.id, object);

        // Prefetch thumbnails of messages that are not read yet
        if (object.operationStatus != MessageStatus.READ && object.images != null) {
            for (MessageImage image : object.images) {
                if (!TextUtils.isEmpty(image.thumb300x300)) {
                    SyncClient.getInstance().getImageLoader().get(image.thumb300x300, new ImageResponseListener(this));
                }
            }
        }
    }

    @Override
    public void updateUser(Member member) {
        List<Message> changed = new ArrayList<>();
        for (Message message : (Collection<Message>) collection.values()) {
            boolean updated = false;
            // The sender and each receipt user are checked separately. Either match marks the
            // message as updated, but it is added to changed only once.
            if (TextUtils.equals(message.from.id, member.id) && !message.from.profileEquals(member)) {
                message.from.updateProfile(member);
                updated = true;
            }
            for (Receipt receipt : message.lastReceipts) {
                Member user = receipt.user;
                if (TextUtils.equals(user.id, member.id) && !user.profileEquals(member)) {
                    user.updateProfile(member);
                    updated = true;
                }
            }

            if (updated) {
                changed.add(message);
            }
        }
        // All changed messages go to the listener in one call, followed by a single cache save.
        // With no matches, neither happens.
        if (!changed.isEmpty()) {
            if (listener != null) {
                listener.onUpdate(changed);
            }
            saveCache();
        }
    }
}
