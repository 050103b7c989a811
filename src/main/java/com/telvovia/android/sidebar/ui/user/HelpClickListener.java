/*
 * Opens the help page URL in WebPageActivity through the "url" extra and logs two user events,
 * "DoHelp" and "ViewHelpFAQs". Unlike the thank-you and created-by listeners, it keeps the default
 * transition.
 */
package com.telvovia.android.sidebar.ui.user;

import android.content.Intent;
import android.view.View;

import com.telvovia.android.sidebar.R;
import com.telvovia.android.sidebar.api.TrackingHandler;
import com.telvovia.android.sidebar.ui.WebPageActivity;

class HelpClickListener implements View.OnClickListener {
	final InfoActivity activity;

	HelpClickListener(InfoActivity activity) {
		this.activity = activity;
	}

	@Override public void onClick(View v) {
		Intent i = new Intent(activity, WebPageActivity.class);
		i.putExtra("url", activity.getString(R.string.user_info_help_url));
		activity.startActivity(i);

		TrackingHandler.getInstance().trackUserEvent("DoHelp");
		TrackingHandler.getInstance().trackUserEvent("ViewHelpFAQs");
	}
}
