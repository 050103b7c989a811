/*
 * Handles the invite button of the new-contact form. It hides the keyboard, requires both a name
 * and a phone, and builds an Invitation from them for the adapter's callback. Once both fields are
 * filled, they are cleared after the hand-off, even when no callback is set.
 */
package com.telvovia.android.sidebar.ui.group;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.telvovia.android.sidebar.R;
import com.telvovia.android.sidebar.model.Invitation;

class NewContactInviteClickListener implements View.OnClickListener
{
	final ContactListAdapter adapter;
	private final NewGroupActivity activity;
	private final NewContactEditText nameEditText;
	private final EditText phoneEditText;

	NewContactInviteClickListener(ContactListAdapter adapter, NewGroupActivity activity, NewContactEditText nameEditText, EditText phoneEditText)
	{
		this.adapter = adapter;
		this.activity = activity;

		this.nameEditText = nameEditText;
		this.phoneEditText = phoneEditText;
	}

	@Override
	public void onClick(View view)
	{
		// Hide the keyboard
		if (activity.getCurrentFocus() != null)
		{
			// The window token comes from the focused view, so the keyboard is only hidden when
			// some view has focus.
			InputMethodManager imm = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
		}

		// The name is checked first, so with both fields empty the dialog reports the missing
		// name. The method then returns without building a contact.
		if ((nameEditText.getText().length() < 1) ||
				(phoneEditText.getText().length() < 1))
		{
			int msg;

			if (nameEditText.getText().length() < 1)
			{
				msg = R.string.group_new_group_new_contact_empty_name;
			}
			else
			{
				msg = R.string.group_new_group_new_contact_empty_phone;
			}

			new AlertDialog.Builder(activity)
			.setTitle(activity.getString(R.string.group_new_group_new_contact))
			.setMessage(activity.getString(msg))
			.setPositiveButton(activity.getString(R.string.global_OK), null)
			.show();

			return;
		}

		// The invitation gets no id and no user id. GroupCreatedCallback therefore invites it by
		// name, phone and the fixed country code.
		Invitation contact = new Invitation();
		contact.phone = phoneEditText.getText().toString();
		contact.countryCode = "1";
		contact.user.profile.fullName = nameEditText.getText().toString();

		if (adapter.callback != null)
		{
			adapter.callback.onNewContactAdded(contact);
		}

		// Clear user enters
		adapter.clearUserEnters();
	}
}
