package com.telvovia.android.sidebar.ui.group;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Filters the contact lists by the recipients text as it is typed.
 */
class RecipientsTextWatcher implements TextWatcher {
	final NewGroupActivity activity;

	RecipientsTextWatcher(NewGroupActivity activity) {
		this.activity = activity;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable editable) {
		// Runs after every edit, including clearing the field. The activity reads the text itself,
		// because the Editable is not passed on.
		activity.filterEntries();
	}
}
