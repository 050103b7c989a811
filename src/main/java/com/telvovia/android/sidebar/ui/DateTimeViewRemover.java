package com.telvovia.android.sidebar.ui;

/**
 * Removes a detached view from the activity's set and lets it stop the ticker once the set is
 * empty.
 */
class DateTimeViewRemover implements DateTimeDetachListener {

	final BaseHeaderActivity hostActivity;

	DateTimeViewRemover(BaseHeaderActivity activity) {
		hostActivity = activity;
	}

	@Override
	public void onDetached(DateTimeTextView textView) {
		// Removed first so that checkDateTimeUpdater sees the smaller set. A view not in the set
		// leaves it unchanged.
		hostActivity.dateTimeTextViews.remove(textView);
		hostActivity.checkDateTimeUpdater();
	}
}
