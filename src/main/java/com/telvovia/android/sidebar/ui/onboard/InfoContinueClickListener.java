package com.telvovia.android.sidebar.ui.onboard;

import android.view.View;

/**
 * Continue button on the info screen; it shares the routing used after sign-in.
 */
class InfoContinueClickListener implements View.OnClickListener {
	final InfoActivity activity;
	
	InfoContinueClickListener(InfoActivity activity) {
		this.activity = activity;
	}
	
	@Override public void onClick(View v) {
		AuthenticateActivity.advanceToCreateOrInfoOrDirectory(this.activity);
	}
}
