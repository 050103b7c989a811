/*
 * Orders contacts by each user's sort name with case-sensitive String.compareTo, so "Zoe" sorts
 * before "adam" because uppercase letters have lower code values.
 */
package com.telvovia.android.sidebar.ui.group;

import com.telvovia.android.sidebar.model.Invitation;

import java.util.Comparator;

class ContactNameComparator implements Comparator<Invitation>
{
	final NewGroupActivity activity;

	ContactNameComparator(NewGroupActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public int compare(Invitation lhs, Invitation rhs)
	{
		String lhsSort = lhs.user.sortName();
		String rhsSort = rhs.user.sortName();

		return lhsSort.compareTo(rhsSort);
	}
}
