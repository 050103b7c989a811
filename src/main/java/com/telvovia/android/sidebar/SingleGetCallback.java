/*
 * Completes a filtered single-object fetch from Application.uiGetNow: success hands the object to
 * the listener, failure shows a server error alert, and both then call endWait.
 */
package com.telvovia.android.sidebar;

import android.app.Activity;

import com.telvovia.android.sidebar.api.ApiError;
import com.telvovia.android.sidebar.api.ObjectCallback;
import com.telvovia.android.sidebar.model.SidebarObject;

class SingleGetCallback implements ObjectCallback {
    final Application application;
    final ModelSuccessListener listener;
    final Activity activity;

    SingleGetCallback(Application application, ModelSuccessListener listener, Activity activity) {
        this.application = application;
        this.listener = listener;
        this.activity = activity;
    }

    @Override
    public void onSuccess(SidebarObject object) {
        // endWait runs only after the listener returns.
        listener.onSuccess(object);
        application.endWait();
    }

    @Override
    public void onFailure(ApiError error) {
        application.serverErrorAlert(activity, error);
        application.endWait();
    }
}
