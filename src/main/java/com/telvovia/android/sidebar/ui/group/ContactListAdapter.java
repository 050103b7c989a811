/*
 * Feeds an expandable list of contacts to choose for a new group. Group 0 holds organization
 * contacts, group 1 local contacts, and any later position gets one shared new-contact form. Each
 * contact row is built from an Invitation; its checkbox mirrors the activity's selection and
 * reports taps back through ContactCheckClickListener. The new-contact form is inflated once in
 * the constructor and reused, and its invite button hands entries to the callback given to
 * setCallback. Contact photos come either from the local photo manager or through Volley, with
 * pending Volley requests tracked per row view.
 */
package com.telvovia.android.sidebar.ui.group;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvovia.android.sidebar.AppConfig;
import com.telvovia.android.sidebar.R;
import com.telvovia.android.sidebar.api.SyncClient;
import com.telvovia.android.sidebar.model.Invitation;
import com.telvovia.android.sidebar.model.Organization;
import com.telvovia.android.sidebar.util.photo.ContactPhotoManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Used to populate {@link NewGroupActivity}
 */
public class ContactListAdapter extends BaseExpandableListAdapter
{
	private static final String TAG = "NewGroupAdapter";
	/**
	 * Number of groups reported to the list; getChildrenCount and getChildView also handle
	 * position 2, the new-contact form.
	 */
	public static int GROUP_COUNT = 2;

	/**
	 * Maps each row view to its pending Volley image request, so a recycled row can cancel the
	 * request it started for a previous contact before loading another.
	 */
	private Map imageRequestMap = new HashMap();

	private final ContactPhotoManager contactPhotoManager;

	/**
	 * Receives contacts entered in the new-contact form; NewContactInviteClickListener reads it at
	 * tap time, and it stays null until setCallback is called.
	 */
	NewContactListener callback;

	final NewGroupActivity activity;
	private final List organizationContacts;
	private List localContacts;

	private View newContactView;

	/**
	 * View tags that tell a reusable contact row apart from the single new-contact view, which
	 * must not be rebound as a contact row.
	 */
	private static final int EXISTING_CONTACT_VIEW_TAG = 100;
	private static final int NEW_CONTACT_VIEW_TAG = 200;

	public ContactListAdapter(NewGroupActivity activity, List organizationContacts, List localContacts)
	{
		contactPhotoManager = ContactPhotoManager.getInstance(activity);

		this.activity = activity;
		this.organizationContacts = organizationContacts;
		this.localContacts = localContacts;

		LayoutInflater layoutInflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Create the new contact template
		newContactView = layoutInflater.inflate(R.layout.group_new_group_new_contact, null, false);
		// The tag lets getViewForExistingContact recognise this view if the list offers it as a
		// convertView, and inflate a fresh row instead.
		newContactView.setTag(NEW_CONTACT_VIEW_TAG);

		NewContactEditText nameView = (NewContactEditText)newContactView.findViewById(R.id.group_new_group_new_contact_name);
		EditText phoneView = (EditText)newContactView.findViewById(R.id.group_new_group_new_contact_enter_phone_number);

		View inviteButton = newContactView.findViewById(R.id.group_new_group_new_contact_invite);
		// The listener keeps the name and phone fields themselves, so it reads and validates their
		// text at the moment of the tap.
		inviteButton.setOnClickListener(new NewContactInviteClickListener(this, activity, nameView, phoneView));
	}

	@Override
	public int getGroupCount()
	{
		return GROUP_COUNT;
	}

	@Override
	public int getChildrenCount(int groupPosition)
	{
		if (groupPosition == 0)
		{
			return organizationContacts.size();
		}
		else if (groupPosition == 1)
		{
			return localContacts.size();
		}

		// New contact
		return 1;
	}

	@Override
	public Object getGroup(int groupPosition)
	{
		// Groups carry no data object; getGroupView derives each title from the position alone.
		return null;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition)
	{
		if (groupPosition == 0)
		{
			return organizationContacts.get(childPosition);
		}

		return localContacts.get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition)
	{
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition)
	{
		return childPosition;
	}

	@Override
	public boolean hasStableIds()
	{
		// Ids are plain positions, which shift when the lists change, so they are reported as
		// unstable.
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent)
	{
		View view = convertView;

		if (view == null)
		{
			LayoutInflater layoutInflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = layoutInflater.inflate(R.layout.group_new_group_section, parent, false);
		}

		ImageView expandIcon = (ImageView)view.findViewById(R.id.group_new_group_section_expand);
		int resourceId = (isExpanded ? R.drawable.expand_up : R.drawable.expand_down);
		expandIcon.setImageResource(resourceId);

		TextView titleView = (TextView)view.findViewById(R.id.group_new_group_section_title);
		String text;

		switch (groupPosition)
		{
		case 0:
			Organization organization = AppConfig.getInstance().getOrganization();
			// Falls back to "?" when no organization is configured.
			text = (organization != null ? organization.name : "?");
			break;

		case 1:
			text = activity.getString(R.string.group_new_group_my_contacts);
			break;

		default:
			text = activity.getString(R.string.group_new_group_new_contact);
			break;
		}

		titleView.setText(text);

		return view;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent)
	{
		// The same form instance is returned every time and convertView is ignored, so text typed
		// into it persists until clearUserEnters runs.
		if (groupPosition == 2)
		{
			return newContactView;
		}

		Invitation contact = null;

		if (groupPosition == 0)
		{
			contact = (Invitation)organizationContacts.get(childPosition);
		}
		else
		{
			contact = (Invitation)localContacts.get(childPosition);
		}

		return getViewForExistingContact(convertView, parent, contact);
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition)
	{
		return false;
	}

	private View getViewForExistingContact(View convertView, ViewGroup parent, Invitation contact)
	{
		View view = convertView;
		// Reads the tag of a recycled view to decide whether it can serve as a contact row; -1
		// stands for no view.
		int viewType = (view == null ? -1 : (Integer)view.getTag());

		if ((view == null) ||
			(viewType != EXISTING_CONTACT_VIEW_TAG))
		{
			LayoutInflater layoutInflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = layoutInflater.inflate(R.layout.group_new_group_entry, parent, false);
		}

		assert (view != null);

		view.setTag(EXISTING_CONTACT_VIEW_TAG);

		ImageView iconView = (ImageView)view.findViewById(R.id.group_new_group_entry_icon);

		// Drop any earlier request kept for this view.
		com.android.volley.toolbox.ImageLoader.ImageContainer request = (com.android.volley.toolbox.ImageLoader.ImageContainer)imageRequestMap.remove(view);
		if (request != null)
		{
			request.cancelRequest();
		}

		// Clear any previous photo.
		iconView.setImageBitmap(null);

		// Load the photo.
		if (contact.user.profile.hasAvatar && !TextUtils.isEmpty(contact.user.avatar.thumb150x150))
		{
			// A null invitation id marks a local device contact, whose thumbnail field holds a
			// numeric photo id instead of a URL; for example "42" is parsed to 42L and loaded by
			// the photo manager.
			if (contact.id == null)
			{
				// Local contact
				long photoId = Long.parseLong(contact.user.avatar.thumb150x150);

				contactPhotoManager.loadThumbnail(iconView, photoId, true);
			}
			else
			{
				// Remote photos load through Volley with ic_user as both placeholder and error
				// image; the container is stored so a later rebind of this view can cancel it.
				request = SyncClient.getInstance().getImageLoader().get(contact.user.avatar.thumb150x150, com.android.volley.toolbox.ImageLoader.getImageListener(iconView, R.drawable.ic_user, R.drawable.ic_user));
				imageRequestMap.put(view, request);
			}
		}
		else
		{
			iconView.setImageResource(R.drawable.ic_user);
		}

		TextView nameView = (TextView)view.findViewById(R.id.group_new_group_entry_name);
		nameView.setText(contact.user.displayName());

		TextView titleView = (TextView)view.findViewById(R.id.group_new_group_entry_title);

		// Shows the profile title when it is non-empty. Otherwise a contact without a user id
		// shows its formatted phone, and any other contact hides the line. Visibility is set on
		// every bind because the row may be recycled.
		if ((contact.profile.title != null) && !contact.profile.title.isEmpty())
		{
			titleView.setText(contact.profile.title);
			titleView.setVisibility(View.VISIBLE);
		}
		else if (contact.user.id == null)
		{
			// Local contact
			titleView.setText(AppConfig.getInstance().formatPrettyPhone(contact.phone));
			titleView.setVisibility(View.VISIBLE);
		}
		else
		{
			titleView.setVisibility(View.GONE);
		}

		CheckBox checkView = (CheckBox)view.findViewById(R.id.group_new_group_entry_select);
		// The checked state is reloaded from the activity on each bind, since a recycled row still
		// holds the previous contact's state.
		checkView.setChecked(activity.isMembershipSelected(contact));

		// The user can tap on the entire item, or just the checkbox. So they both need a listener.
		ContactCheckClickListener listener = new ContactCheckClickListener(this, contact, checkView);
		view.setOnClickListener(listener);
		checkView.setOnClickListener(listener);

		return view;
	}

	@Override
	public void onGroupExpanded(int groupPosition)
	{
		super.onGroupExpanded(groupPosition);

		// Expanding the new-contact group always starts the form empty.
		if (groupPosition == 2)
		{
			// Clear user enters
			clearUserEnters();
		}
	}

	/**
	 * Empties both form fields; it runs when the form's group expands and after each invite that
	 * passes validation.
	 */
	final void clearUserEnters()
	{
		NewContactEditText nameView = (NewContactEditText)newContactView.findViewById(R.id.group_new_group_new_contact_name);
		EditText phoneView = (EditText)newContactView.findViewById(R.id.group_new_group_new_contact_enter_phone_number);

		nameView.setText("");
		phoneView.setText("");
	}

	public void setCallback(NewContactListener callback)
	{
		this.callback = callback;
	}
}
