package com.telvovia.android.sidebar.ui;

import android.view.View;
import android.view.View.OnClickListener;

/**
 * Routes header back clicks through onBackPressed so the back animation is used too.
 */
class BackClickListener implements OnClickListener {

	final BaseHeaderActivity hostActivity;

	BackClickListener(BaseHeaderActivity activity) {
		hostActivity = activity;
	}

	@Override
	public void onClick(View v) {
		hostActivity.onBackPressed();
	}
}
