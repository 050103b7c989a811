/*
 * Completes a list delete from Application.uiDeleteNow: success signals the listener, failure
 * shows a server error alert, and both then release the shared wait.
 */
package com.telvovia.android.sidebar;

import android.app.Activity;

import com.telvovia.android.sidebar.api.ApiError;
import com.telvovia.android.sidebar.api.NoResultCallback;

class ListDeleteCallback implements NoResultCallback {
    final Application application;
    final VoidSuccessListener listener;
    final Activity activity;

    ListDeleteCallback(Application application, VoidSuccessListener listener, Activity activity) {
        this.application = application;
        this.listener = listener;
        this.activity = activity;
    }

    @Override
    public void onSuccess() {
        // endWait runs only after the listener returns.
        listener.onSuccess();
        application.endWait();
    }

    @Override
    public void onFailure(ApiError error) {
        application.serverErrorAlert(activity, error);
        application.endWait();
    }
}
