/*
 * Receives a contact entered in the new-contact form and adds it as an object to the activity's
 * recipients view.
 */
package com.telvovia.android.sidebar.ui.group;

import com.telvovia.android.sidebar.model.Invitation;

class NewContactAddedHandler implements NewContactListener
{
	final NewGroupActivity activity;

	NewContactAddedHandler(NewGroupActivity activity)
	{
		this.activity = activity;
	}

	public void onNewContactAdded(Invitation contact)
	{
		activity.recipientsView.addObject(contact, false);
	}
}
