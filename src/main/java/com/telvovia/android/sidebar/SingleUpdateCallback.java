/*
 * Completes a single-object update from Application.uiUpdateNow: success hands the returned object
 * to the listener, failure shows a server error alert, and both then call endWait.
 */
package com.telvovia.android.sidebar;

import android.app.Activity;

import com.telvovia.android.sidebar.api.ApiError;
import com.telvovia.android.sidebar.api.ObjectCallback;
import com.telvovia.android.sidebar.model.SidebarObject;

class SingleUpdateCallback implements ObjectCallback {
    final Application application;
    final ModelSuccessListener listener;
    final Activity activity;

    SingleUpdateCallback(Application application, ModelSuccessListener listener, Activity activity) {
        this.application = application;
        this.listener = listener;
        this.activity = activity;        
    }

    @Override
    public void onSuccess(SidebarObject object) {
        listener.onSuccess(object);
        application.endWait();
    }

    @Override
    public void onFailure(ApiError error) {
        // The alert is skipped for a finishing activity, but endWait still runs.
        application.serverErrorAlert(activity, error);
        application.endWait();
    }
}
