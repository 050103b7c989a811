/*
 * Handles a sign-in response for the phone screen: a returned user is stored in AppConfig and
 * routed onward, otherwise the code-entry screen opens.
 */
package com.telvovia.android.sidebar.ui.onboard;

import android.content.Intent;

import com.telvovia.android.sidebar.model.LoginRequest;
import com.telvovia.android.sidebar.AppConfig;
import com.telvovia.android.sidebar.ModelSuccessListener;

class PhoneSignInCallback implements ModelSuccessListener<LoginRequest> {
	final EnterPhoneActivity activity;
	
	PhoneSignInCallback(EnterPhoneActivity activity) {
		this.activity = activity;
	}
	
	public void onSuccess(LoginRequest result) {
		// A null response is treated the same as one without a user, so the code screen opens in
		// both cases.
		if (result == null || result.user == null) {
			activity.startActivity(new Intent(activity, EnterCodeActivity.class));
		} else {
			AppConfig.getInstance().setUser(result.user);
			AuthenticateActivity.advanceToCreateOrInfoOrDirectory(activity);
		}
	}
}
