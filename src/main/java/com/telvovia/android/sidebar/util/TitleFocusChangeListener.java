package com.telvovia.android.sidebar.util;

import android.view.View;

/*
 * TitleFocusChangeListener saves the title when the field loses focus
 */
class TitleFocusChangeListener implements View.OnFocusChangeListener {

	final ProfileFragment fragment;

	TitleFocusChangeListener(ProfileFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if (!hasFocus) {
			// Saves on every loss of focus, including the one the action key causes.
			fragment.changeTitle();
		}
	}
}
