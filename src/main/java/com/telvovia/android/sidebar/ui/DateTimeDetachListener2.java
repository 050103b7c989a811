package com.telvovia.android.sidebar.ui;

/**
 * Removes a detached view from the activity's set and lets it stop the ticker once the set is
 * empty.
 */
class DateTimeDetachListener2 implements DateTimeDetachListener {

	final BaseHeaderActivity hostActivity;

	DateTimeDetachListener2(BaseHeaderActivity activity) {
		hostActivity = activity;
	}

	@Override
	public void onDetached(DateTimeTextView textView) {
		hostActivity.dateTimeTextViews.remove(textView);
		hostActivity.checkDateTimeUpdater();
	}
}
