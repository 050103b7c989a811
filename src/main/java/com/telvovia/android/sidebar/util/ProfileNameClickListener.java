/*
 * Toggles the profile name field between editing and idle. A focused field has its keyboard hidden
 * and loses focus; otherwise the field gains focus, the keyboard opens and an edit event is
 * tracked.
 */
package com.telvovia.android.sidebar.util;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.telvovia.android.sidebar.api.TrackingHandler;

/*
 * ProfileNameClickListener toggles focus and the soft keyboard on the nameEditText
 * field, so user can type his name in ProfileFragment
 */
class ProfileNameClickListener implements View.OnClickListener {
	
	final ProfileFragment fragment;

	ProfileNameClickListener(ProfileFragment fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public void onClick(View v) {
		// fragment must be attached to an activity, because getActivity supplies the input
		// service.
		InputMethodManager inputManager = (InputMethodManager) fragment.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);  
		if(fragment.nameEditText.isFocused()) {
			// The keyboard is hidden before focus is cleared, using the field's window token.
			inputManager.hideSoftInputFromWindow(fragment.nameEditText.getWindowToken(), 0);
			fragment.nameEditText.clearFocus();
		} else {
			fragment.nameEditText.requestFocus();
			inputManager.showSoftInput(fragment.nameEditText, 0);
            // The tracking event is sent only when editing starts.
            TrackingHandler.getInstance().trackUserEvent("DoProfileEditName");
		}
	}

}
