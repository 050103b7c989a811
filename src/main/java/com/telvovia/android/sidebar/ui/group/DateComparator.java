/*
 * Orders messages oldest first by createdAt, which is read as seconds and scaled to milliseconds
 * for Date.
 */
package com.telvovia.android.sidebar.ui.group;

import com.telvovia.android.sidebar.model.Message;

import java.util.Comparator;
import java.util.Date;

class DateComparator implements Comparator<Message>
{
	final MessageListAdapter adapter;

	DateComparator(MessageListAdapter adapter)
	{
		this.adapter = adapter;
	}

	public int compare(Message lhs, Message rhs)
	{
		// The 1000L factor makes the product a long, so for example 3,000,000 times 1000 does not
		// overflow an int.
		Date lhsDate = new Date(lhs.createdAt * 1000L);
		Date rhsDate = new Date(rhs.createdAt * 1000L);

		return lhsDate.compareTo(rhsDate);
	}
}
