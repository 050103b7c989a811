package com.telvovia.android.sidebar.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.telvovia.android.sidebar.AppConfig;
import com.telvovia.android.sidebar.ui.onboard.AuthenticateActivity;

/**
 * Receives the push service's broadcasts. An opened notification starts the app through the
 * launcher screen with the notification's group and message, and a finished registration hands
 * the push token to the config, which sends it to the server.
 */
public class NotificationReceiver extends BroadcastReceiver {

	public static final String ACTION_NOTIFICATION_OPENED = "NOTIFICATION_OPENED";
	public static final String ACTION_REGISTRATION_FINISHED = "REGISTRATION_FINISHED";

	/** Extras of an opened notification; "group" is the push payload's group id. */
	public static final String EXTRA_PUSH_ID = "pushNotificationId";
	public static final String EXTRA_GROUP = "group";
	public static final String EXTRA_MESSAGE = "message";
	/** Extra of a finished registration. */
	public static final String EXTRA_TOKEN = "token";

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// Any other action is ignored.
		if (ACTION_NOTIFICATION_OPENED.equals(action)) {
			// AuthenticateActivity passes these on to the task list once the user is signed in.
			Intent launch = new Intent(context, AuthenticateActivity.class);
			// Required because a receiver's context is not an activity. Starting an activity from
			// it without this flag throws.
			launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// The keys are renamed on the way out: incoming "group" and "message" become
			// groupIdFromNotification and messageIdFromNotification.
			launch.putExtra("pushNotificationId", intent.getStringExtra(EXTRA_PUSH_ID));
			launch.putExtra("groupIdFromNotification", intent.getStringExtra(EXTRA_GROUP));
			launch.putExtra("messageIdFromNotification", intent.getStringExtra(EXTRA_MESSAGE));
			context.startActivity(launch);
		} else if (ACTION_REGISTRATION_FINISHED.equals(action)) {
			// getStringExtra gives null when the token extra is missing, and that null is what the
			// config receives.
			AppConfig.getInstance().setNotificationToken(intent.getStringExtra(EXTRA_TOKEN));
		}
	}
}
