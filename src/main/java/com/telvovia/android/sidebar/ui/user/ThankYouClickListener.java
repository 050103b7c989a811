/*
 * Thank-you button: opens WebPageActivity with the thank-you page URL in the "url" extra, applies
 * the enter and exit animations to that launch, and logs "DoThankYou", the same event the heart
 * image sends.
 */
package com.telvovia.android.sidebar.ui.user;

import android.content.Intent;
import android.view.View;

import com.telvovia.android.sidebar.R;
import com.telvovia.android.sidebar.api.TrackingHandler;
import com.telvovia.android.sidebar.ui.WebPageActivity;

class ThankYouClickListener implements View.OnClickListener {
	final InfoActivity activity;

	ThankYouClickListener(InfoActivity activity) {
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
