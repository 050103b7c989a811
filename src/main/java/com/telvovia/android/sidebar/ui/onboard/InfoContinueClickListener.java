package com.telvovia.android.sidebar.ui.onboard;

import android.view.View;

import com.telvovia.android.sidebar.R;
import com.telvovia.android.sidebar.util.ProfileFragment;

/**
 * Continue button on the info screen: saves the typed name, then, once it is stored, goes on by
 * the routing used after sign-in.
 */
class InfoContinueClickListener implements View.OnClickListener, Runnable {
	final InfoActivity activity;
	
	InfoContinueClickListener(InfoActivity activity) {
		this.activity = activity;
	}
	
	@Override public void onClick(View v) {
		((ProfileFragment) this.activity.getSupportFragmentManager().findFragmentById(R.id.onboard_info_profile)).changeName(this);
	}

	@Override public void run() {
		AuthenticateActivity.advanceToCreateOrInfoOrDirectory(this.activity);
	}
}
