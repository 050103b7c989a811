/*
 * Updates one contact row after its invitation has been created. It shows the formatted phone
 * number followed by the invited label, swaps the invite button's icon, and records the new state
 * on the invitation object.
 */
package com.telvovia.android.sidebar.ui.directory;

import android.widget.ImageButton;
import android.widget.TextView;

import com.telvovia.android.sidebar.AppConfig;
import com.telvovia.android.sidebar.ModelSuccessListener;
import com.telvovia.android.sidebar.R;
import com.telvovia.android.sidebar.model.Invitation;
import com.telvovia.android.sidebar.model.SidebarObject;

class InviteCallback implements ModelSuccessListener {
    final InviteClickListener listener;
    private final TextView subView;
    private final Invitation invitation;
    private final ImageButton inviteButton;

    InviteCallback(InviteClickListener listener, TextView subView, Invitation invitation,
                   ImageButton inviteButton) {
        this.listener = listener;
        this.subView = subView;
        this.invitation = invitation;
        this.inviteButton = inviteButton;
    }

    @Override
    public void onSuccess(SidebarObject model) {
        AppConfig appConfig = AppConfig.getInstance();
        subView.setText(appConfig.formatPrettyPhone(invitation.phone) + " " +
                listener.adapter.activity.getString(R.string.directory_contact_list_invited));
        inviteButton.setImageResource(R.drawable.ic_finish);
        // The string "invited" in the organization field is the marker that later readers of this
        // invitation see.
        invitation.organization = "invited";
    }
}
