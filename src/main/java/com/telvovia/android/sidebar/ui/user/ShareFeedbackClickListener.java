/*
 * Feedback button: views the user_info_mailto string as a URI, which the system hands to whatever
 * app handles it, then logs "DoShareFeedback".
 */
package com.telvovia.android.sidebar.ui.user;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.telvovia.android.sidebar.R;
import com.telvovia.android.sidebar.api.TrackingHandler;

class ShareFeedbackClickListener implements View.OnClickListener {
	final InfoActivity activity;

	ShareFeedbackClickListener(InfoActivity activity) {
		this.activity = activity;
	}
	
	@Override public void onClick(View v) {
		Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(activity.getString(R.string.user_info_mailto)));
		activity.startActivity(i);
		
		TrackingHandler.getInstance().trackUserEvent("DoShareFeedback");
	}
}
