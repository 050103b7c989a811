/*
 * Dialog button handler that, for any button, sends the user to the authentication screen through
 * Application.gotoAuthScreen for the activity that showed the dialog.
 */
package com.telvovia.android.sidebar;

import android.app.Activity;
import android.content.DialogInterface;

class AuthScreenClickListener implements DialogInterface.OnClickListener {
    final Application application;
    final Activity activity;

    AuthScreenClickListener(Application application, Activity activity) {
        this.application = application;
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        application.gotoAuthScreen(activity);
    }
}
