/*
 * Builds the push notification for an incoming alert and keeps the unread count in AppConfig. A
 * push whose extras name the group currently being chatted in yields no notification and leaves
 * the count unchanged; any other push raises the count by one and, when it names a group, records
 * that group as the last unread one. The first unread push shows the alert as its title; later
 * ones show the count, so a third unread push gets a title of "3" and the new-messages string,
 * with the alert as its text.
 */
package com.telvovia.android.sidebar.ui;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.support.v4.app.NotificationCompat;

import com.telvovia.android.sidebar.AppConfig;
import com.telvovia.android.sidebar.R;
import com.urbanairship.push.g;
import com.urbanairship.q;

import java.util.Map;

public class PushNotificationBuilder implements g {
    @Override
    public Notification buildNotification(String alert, Map extras) {
        return buildNotification(alert, extras, null);
    }
    
    // Returns null if the notification belongs to the group currently being chatted in
    public Notification buildNotification(String alert, Map extras, PendingIntent intent) {
        AppConfig appConfig = AppConfig.getInstance();
        // Null extras and a missing group entry both give null, which skips the group checks.
        String groupId = (extras == null || extras.get("group") == null) ? null : ((String)extras.get("group"));
        if (groupId != null && groupId.length() > 0) {
            if (appConfig.getCurrentChattingGroupId() != null && appConfig.getCurrentChattingGroupId().equals(groupId)) {
                return null;
            }
            appConfig.setLastUnReadNotificationGroupId(groupId);
        }
        // The count includes this push: a stored 0 becomes 1 and takes the single-message layout
        // below.
        int count = appConfig.getUnReadNotificationCount() + 1;
        appConfig.setUnReadNotificationCount(count);

        Context context = q.a().h();
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context);
        Notification notification;
        if (count > 1) {
            String title = context.getResources().getString(R.string.notification_new_messages);
            if (intent != null) {
                notificationBuilder.setContentIntent(intent);
            }
            notification = notificationBuilder
                    .setContentTitle(String.format("%d %s", count, title))
                    .setContentText(alert)
                    .setSmallIcon(R.drawable.ic_notification)
                    .setNumber(count)
                    .setAutoCancel(true)
                    .setTicker(alert)
                    .build();

        } else {
            if (intent != null) {
                notificationBuilder.setContentIntent(intent);
            }
            notification = notificationBuilder
                    .setContentTitle(alert)
                    .setSmallIcon(R.drawable.ic_notification)
                    .setAutoCancel(true)
                    .setTicker(alert)
                    .build();
        }

        // Adds the default sound to whatever defaults the builder already set.
        notification.defaults = notification.defaults | Notification.DEFAULT_SOUND;

        return notification;
    }

    @Override
    public int getNextId(String alert, Map extras) {
        // Every call returns the same id, whatever the alert or extras.
        return 100;
    }
}
