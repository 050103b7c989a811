/*
 * Completion callback for the device-token update that AppConfig sends. Success sets
 * sentNotificationToken, so later triggers skip sending. Failure changes nothing, so a later
 * trigger call sends again.
 */
package com.telvovia.android.sidebar;

import com.telvovia.android.sidebar.api.ApiError;
import com.telvovia.android.sidebar.api.ObjectCallback;
import com.telvovia.android.sidebar.model.SidebarObject;

class NotificationTokenCallback implements ObjectCallback {
    final AppConfig appConfig;

    NotificationTokenCallback(AppConfig appConfig) {
        this.appConfig = appConfig;
    }

    @Override
    public void onSuccess(SidebarObject object) {
        appConfig.sentNotificationToken = true;
    }

    @Override
    public void onFailure(ApiError error) {
    }
}
