package com.telvovia.android.sidebar.ui.group;

import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;

/**
 * Keeps the copy and paste bar from opening on the token input; refusing to create the mode
 * cancels it.
 */
class SelectionActionModeCallback implements ActionMode.Callback {
	final TokenEditText tokenEditText;

	SelectionActionModeCallback(TokenEditText tokenEditText) {
		this.tokenEditText = tokenEditText;
	}

	@Override
	public boolean onCreateActionMode(ActionMode mode, Menu menu) {
		// Returning false aborts the mode, so the prepare and click callbacks below are never
		// reached for it.
		return false;
	}

	@Override
	public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
		return false;
	}

	@Override
	public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
		return false;
	}

	@Override
	public void onDestroyActionMode(ActionMode mode) {
	}
}
