package com.telvovia.android.sidebar.util;

import android.view.View;

/*
 * NameFocusChangeListener hides the "tap to edit" hint while the name is edited, and saves
 * the name when the field loses focus
 */
class NameFocusChangeListener implements View.OnFocusChangeListener {

	final ProfileFragment fragment;

	NameFocusChangeListener(ProfileFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if (hasFocus) {
			fragment.tapToEditText.setVisibility(View.GONE);
		} else {
			fragment.tapToEditText.setVisibility(View.VISIBLE);
			// Every loss of focus saves, the one the action key causes through clearFocus
			// included.
			fragment.changeName();
		}
	}
}
