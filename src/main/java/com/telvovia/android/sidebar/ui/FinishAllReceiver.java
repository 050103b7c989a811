package com.telvovia.android.sidebar.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Finishes the owning activity when the finish-all action arrives.
 */
class FinishAllReceiver extends BroadcastReceiver {

	final BaseHeaderActivity hostActivity;

	FinishAllReceiver(BaseHeaderActivity activity) {
		hostActivity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// The filter already limits delivery to this action; the check guards direct calls.
		if (intent.getAction().equals(hostActivity.FINISH_ALL_ACTIVITY_BROADCAST)) {
			hostActivity.finish();
		}
	}
}
