package com.telvovia.android.sidebar.util;

import com.telvovia.android.sidebar.AppConfig;
import com.telvovia.android.sidebar.ModelSuccessListener;
import com.telvovia.android.sidebar.model.SidebarObject;
import com.telvovia.android.sidebar.model.User;

/*
 * Callback invoked when the user has been received successfully; it stores the user
 * in AppConfig
 */
class UserSuccessCallback implements ModelSuccessListener {

    final ProfileFragment fragment;
    final Runnable next;
    
    UserSuccessCallback(ProfileFragment fragment) {
        this(fragment, null);
    }

    UserSuccessCallback(ProfileFragment fragment, Runnable next) {
        this.fragment = fragment;
        this.next = next;
    }

	@Override
	public void onSuccess(SidebarObject response) {
		// The response must be a User, or the cast throws ClassCastException.
		onSuccess((User)response);
	}
	
	public void onSuccess(User response) {
		// The fragment reference is stored but never used here: the app-wide config is updated,
		// then next (if any) runs.
		AppConfig.getInstance().setUser(response);
		if (next != null) {
			next.run();
		}
	}

}
