/*
 * Callback contract through which the contact list hands a newly entered contact onward.
 */
package com.telvovia.android.sidebar.ui.group;

import com.telvovia.android.sidebar.model.Invitation;

public interface NewContactListener
{
	public void onNewContactAdded(Invitation contact);
}
