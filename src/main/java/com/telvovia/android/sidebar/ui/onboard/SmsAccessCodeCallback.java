package com.telvovia.android.sidebar.ui.onboard;

import android.content.Intent;
import android.util.Log;

import com.telvovia.android.sidebar.Application;
import com.telvovia.android.sidebar.model.LoginRequest;
import com.telvovia.android.sidebar.AppConfig;
import com.telvovia.android.sidebar.ModelSuccessListener;

class SmsAccessCodeCallback implements ModelSuccessListener<LoginRequest> {
	final EnterPhoneActivity activity;
	
	SmsAccessCodeCallback(EnterPhoneActivity activity) {
		this.activity = activity;
	}
	
	/**
	 * Does nothing at all when the reply is null.
	 */
	public void onSuccess(LoginRequest result) {
		if (result != null) {
			Application app = Application.getInstance();
			
			// When a code listener is registered it takes the code directly, and the user check
			// below still decides where to go next.
			if (EnterPhoneActivity.smsCallback != null) {
				EnterPhoneActivity.smsCallback.setSMSCode(result.accessCode);
			} else if (result.user == null) {
				//show the code in a debug alert, then go on to the code screen
				app.debugAlert("Access code: " + result.accessCode, activity, new EnterCodeDialogListener(this));
				Log.d(EnterPhoneActivity.TAG, "Access code received");
				// Returning here leaves navigation to the alert's button, so the code screen is
				// not opened twice.
				return;
			}
			
			// Reached only with a registered listener or an existing user.
			if (result.user != null) {
				//was already a user, log them in instead of taking them to the code screen
				AppConfig.getInstance().setUser(result.user);
				AuthenticateActivity.advanceToCreateOrInfoOrDirectory(activity);
			} else {
				activity.startActivity(new Intent(activity, EnterCodeActivity.class));
			}
		}
	}
}
