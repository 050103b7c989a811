/*
 * Completes a single-object delete from Application.uiDeleteNow: success signals the listener,
 * failure shows a server error alert, and both then release the shared wait.
 */
package com.telvovia.android.sidebar;

import android.app.Activity;

import com.telvovia.android.sidebar.api.ApiError;
import com.telvovia.android.sidebar.api.NoResultCallback;

class SingleDeleteCallback implements NoResultCallback {
    final Application application;
    final VoidSuccessListener listener;
    final Activity activity;

    SingleDeleteCallback(Application application, VoidSuccessListener listener, Activity activity) {
        this.application = application;
        this.listener = listener;
        this.activity = activity;        
    }

    @Override
    public void onSuccess() {
        listener.onSuccess();
        application.endWait();
    }

    @Override
    public void onFailure(ApiError error) {
        // The alert is skipped for a finishing activity, but endWait still runs.
        application.serverErrorAlert(activity, error);
        application.endWait();
    }
}
