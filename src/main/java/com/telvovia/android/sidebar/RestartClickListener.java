/*
 * Dialog button handler used by kickUserOut: any button press restarts through
 * Application.restartViaAuthenticateActivity for the stored activity.
 */
package com.telvovia.android.sidebar;

import android.app.Activity;
import android.content.DialogInterface;

class RestartClickListener implements DialogInterface.OnClickListener {
    final Application application;
    final Activity activity;

    RestartClickListener(Application application, Activity activity) {
        this.application = application;
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        application.restartViaAuthenticateActivity(activity);
    }
}
