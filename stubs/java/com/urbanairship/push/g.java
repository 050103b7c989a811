package com.urbanairship.push;

import android.app.Notification;

import java.util.Map;

/** Stand-in for the push SDK's notification builder interface, which the app implements. */
public interface g {
    Notification buildNotification(String alert, Map<String, String> extras);

    int getNextId(String alert, Map<String, String> extras);
}
