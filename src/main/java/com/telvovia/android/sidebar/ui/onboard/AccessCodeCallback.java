/*
 * Handles the server's reply to an access-code check sent by EnterCodeActivity.next. On success it
 * stores a user built from the reply and hands off to the onboarding router. On failure it empties
 * the code input and shows an alert. Both paths end the wait indicator that next started.
 */
package com.telvovia.android.sidebar.ui.onboard;

import com.telvovia.android.sidebar.Application;
import com.telvovia.android.sidebar.AppConfig;
import com.telvovia.android.sidebar.R;
import com.telvovia.android.sidebar.api.ApiError;
import com.telvovia.android.sidebar.api.ObjectCallback;
import com.telvovia.android.sidebar.model.AccessRequest;
import com.telvovia.android.sidebar.model.SidebarObject;
import com.telvovia.android.sidebar.model.User;

class AccessCodeCallback implements ObjectCallback {

    final EnterCodeActivity activity;

    AccessCodeCallback(EnterCodeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(SidebarObject object) {
        onSuccess((AccessRequest) object);
    }

    public void onSuccess(AccessRequest result) {
        Application.getInstance().endWait();
        AppConfig.getInstance().setUser(new User(result));
        // The router needs the user stored on the line above; without a user it does nothing.
        AuthenticateActivity.advanceToCreateOrInfoOrDirectory(activity);
    }

    @Override
    public void onFailure(ApiError error) {
        activity.inputView.setText("");
        // Mirroring the now empty input blanks every pin box and switches the shared button back
        // to its retry label.
        activity.mirrorCode();

        Application.getInstance().endWait();
        if (error.code == ApiError.OPERATION_UN_SUCCESS) {
            Application.getInstance().alert(R.string.onboard_enter_code_invalid_code_title, R.string.onboard_enter_code_invalid_code_text, activity);
        } else {
            Application.getInstance().serverErrorAlert(activity, error);
        }
    }
}
