/*
 * Completion handler for reporting a received push notification; it ignores both the result and
 * any error, so a failed report goes unnoticed.
 */
package com.telvovia.android.sidebar.ui.onboard;

import com.telvovia.android.sidebar.api.ApiError;
import com.telvovia.android.sidebar.api.FinishCallback;

class PushNotificationCallback implements FinishCallback {

    final AuthenticateActivity activity;

    PushNotificationCallback(AuthenticateActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFinish(Object result, ApiError error) {
        // Do nothing.
    }
}
