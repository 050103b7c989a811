/*
 * Dismiss handler for the debug alert that shows an access code: any button press opens the
 * code-entry screen from the callback's activity.
 */
package com.telvovia.android.sidebar.ui.onboard;

import android.content.DialogInterface;
import android.content.Intent;

class EnterCodeDialogListener implements DialogInterface.OnClickListener {
	final SmsAccessCodeCallback callback;
	
	EnterCodeDialogListener(SmsAccessCodeCallback callback) {
		this.callback = callback;
	}
	
	@Override public void onClick(DialogInterface dialog, int which) {
		callback.activity.startActivity(new Intent(callback.activity, EnterCodeActivity.class));
	}
}
