/*
 * Completes a list create from Application.uiCreateNow: success hands the list to the listener,
 * failure shows a server error alert, and both then call endWait.
 */
package com.telvovia.android.sidebar;

import android.app.Activity;

import com.telvovia.android.sidebar.api.ApiError;
import com.telvovia.android.sidebar.api.ListCallback;

import java.util.List;

class ListCreateCallback implements ListCallback {
    final Application application;
    final ListSuccessListener listener;
    final Activity activity;

    ListCreateCallback(Application application, ListSuccessListener listener, Activity activity) {
        this.application = application;
        this.listener = listener;
        this.activity = activity;
    }

    @Override
    public void onSuccess(List list) {
        listener.onSuccess(list);
        application.endWait();
    }

    @Override
    public void onFailure(ApiError error) {
        // The alert is skipped for a finishing activity, but endWait still runs.
        application.serverErrorAlert(activity, error);
        application.endWait();
    }
}
