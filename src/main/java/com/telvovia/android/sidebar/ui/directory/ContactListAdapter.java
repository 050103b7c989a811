/*
 * Shows device contacts, held as Invitation objects, in the directory's contacts section. Each row
 * has an avatar or a default icon, the full name, and the formatted phone number, with an
 * "invited" label when the invitation has an organization. It also has an invite button shown only
 * to administrators of the current organization. getView reuses a recycled row only if it carries
 * this layout's tag, then fills it through fillView; sort applies the contact comparator before
 * the base class sort.
 */
package com.telvovia.android.sidebar.ui.directory;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvovia.android.sidebar.AppConfig;
import com.telvovia.android.sidebar.R;
import com.telvovia.android.sidebar.model.Invitation;
import com.telvovia.android.sidebar.model.Organization;
import com.telvovia.android.sidebar.ui.FilterableAdapter;
import com.telvovia.android.sidebar.ui.RelativeLayoutWithNotify;
import com.telvovia.android.sidebar.util.photo.ContactPhotoManager;

import java.util.ArrayList;

public class ContactListAdapter extends FilterableAdapter<Invitation> {

  private static final String TAG = "ContactListAdapter";

  UserListActivity activity;
  private ContactPhotoManager contactPhotoManager;

  public ContactListAdapter(UserListActivity activity, ArrayList<Invitation> items) {
    super(activity, R.layout.directory_contact_list_entry, items);
    this.activity = activity;
    contactPhotoManager = ContactPhotoManager.getInstance(activity);
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    View v = convertView;

    // The tag keyed by the layout id marks rows inflated from this layout; a recycled view without
    // it is replaced, so the cast and findViewById calls below find their children.
    if (v == null || v.getTag(R.layout.directory_contact_list_entry) == null) {
      LayoutInflater vi = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      v = vi.inflate(R.layout.directory_contact_list_entry, parent, false);
      v.setTag(R.layout.directory_contact_list_entry, true);
    }

    // fill view

    Invitation invitation = getItem(position);
    fillView((RelativeLayoutWithNotify)v, invitation);
    return v;
  }

  @Override
  public void fillView(RelativeLayoutWithNotify v, Invitation invitation) {

    // icon

    ImageView icon = (ImageView)v.findViewById(R.id.directory_contact_list_entry_icon);
    if (!invitation.user.profile.hasAvatar || TextUtils.isEmpty(invitation.user.avatar.thumb150x150)) {
      icon.setImageResource(R.drawable.ic_user);
    } else {
      // The thumbnail string is parsed as a long and handed to the photo manager; a non-numeric
      // value makes Long.parseLong throw.
      contactPhotoManager.loadThumbnail(icon, Long.parseLong(invitation.user.avatar.thumb150x150), true);
    }

    // name

    TextView name = (TextView)v.findViewById(R.id.directory_contact_list_entry_name);
    name.setText(invitation.user.profile.fullName);

    // sub field

    boolean invited = !TextUtils.isEmpty(invitation.organization);
    TextView sub = (TextView)v.findViewById(R.id.directory_contact_list_entry_sub);
    String text = AppConfig.getInstance().formatPrettyPhone(invitation.phone) + (invited ? " " + activity.getString(R.string.directory_contact_list_invited) : "");
    sub.setText(text);

    // button

    ImageButton invite = (ImageButton)v.findViewById(R.id.directory_contact_list_entry_invite);
    invite.setImageResource(invited ? R.drawable.ic_finish : R.drawable.ic_add_conversation);
    // A new listener on each bind keeps a recycled row from acting on the invitation it showed
    // before.
    invite.setOnClickListener(new InviteClickListener(this, invitation, sub, invite));

    Organization org = AppConfig.getInstance().getOrganization();
    invite.setVisibility(org != null && org.organizationMembership.permissions.admin ? View.VISIBLE : View.GONE);
  }

  @Override
  public void sort() {
    sort(new ContactSortComparator(this));
    super.sort();
  }

}
