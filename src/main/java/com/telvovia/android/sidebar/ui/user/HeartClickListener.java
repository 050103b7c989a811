/*
 * Heart image on the info screen: opens WebPageActivity on the thank-you page URL, passed in the
 * "url" extra, with the enter and exit animations, and logs "DoThankYou". It acts the same as
 * ThankYouClickListener, so both entries count under one event.
 */
package com.telvovia.android.sidebar.ui.user;

import android.content.Intent;
import android.view.View;

import com.telvovia.android.sidebar.R;
import com.telvovia.android.sidebar.api.TrackingHandler;
import com.telvovia.android.sidebar.ui.WebPageActivity;

class HeartClickListener implements View.OnClickListener {
	final InfoActivity activity;

	HeartClickListener(InfoActivity activity) {
		this.activity = activity;
	}

	public void onClick(View v) {
		Intent i = new Intent(activity, WebPageActivity.class);
		i.putExtra("url", activity.getString(R.string.user_info_thank_you_url));
		activity.startActivity(i);

		activity.overridePendingTransition(R.anim.enter, R.anim.exit);

		TrackingHandler.getInstance().trackUserEvent("DoThankYou");
	}
}
