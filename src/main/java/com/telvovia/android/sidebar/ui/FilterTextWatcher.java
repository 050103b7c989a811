package com.telvovia.android.sidebar.ui;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Passes the filter text to its listener after every change, the empty text included.
 */
public class FilterTextWatcher implements TextWatcher {

	final FilterListener listener;

	public FilterTextWatcher(FilterListener listener) {
		this.listener = listener;
	}

	/**
	 * Only the finished change matters, so the before and during callbacks do nothing.
	 */
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		// The live Editable is passed, and its content changes with later typing.
		listener.newFilter(s);
	}
}
