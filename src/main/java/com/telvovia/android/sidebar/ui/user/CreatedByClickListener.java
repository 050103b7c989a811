/*
 * Opens CreatedByActivity from the info screen with the enter and exit animations, then records
 * "DoCreatedBy". The transition override comes right after startActivity because it applies to the
 * launch that was just started.
 */
package com.telvovia.android.sidebar.ui.user;

import android.content.Intent;
import android.view.View;

import com.telvovia.android.sidebar.R;
import com.telvovia.android.sidebar.api.TrackingHandler;

class CreatedByClickListener implements View.OnClickListener {
	final InfoActivity activity;

	CreatedByClickListener(InfoActivity activity) {
		this.activity = activity;
	}
	
	@Override public void onClick(View v) {
		activity.startActivity(new Intent(activity, CreatedByActivity.class));
		activity.overridePendingTransition(R.anim.enter, R.anim.exit);

		TrackingHandler.getInstance().trackUserEvent("DoCreatedBy");
	}
}
