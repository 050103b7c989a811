/*
 * Draws each recipient as a token showing the invitation user's display name, and reports the row
 * height by measuring a sample token. Both overrides inflate the same token layout, so the
 * reported height matches the tokens that are drawn.
 */
package com.telvovia.android.sidebar.ui.group;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telvovia.android.sidebar.R;
import com.telvovia.android.sidebar.model.Invitation;

// This making our recipients list for the group
public class RecipientsView extends TokenInputView {
    @SuppressWarnings("UnusedDeclaration")
    public RecipientsView(Context context) {
        super(context);
    }

    @SuppressWarnings("UnusedDeclaration")
    public RecipientsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @SuppressWarnings("UnusedDeclaration")
    public RecipientsView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected View getViewForObject(Object object) {
        // attachToRoot is false, so the parent only supplies layout parameters and the token is
        // returned unattached.
        LinearLayout recipientToken = (LinearLayout) ((LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.group_new_group_recipient_token,
                        (ViewGroup) this.getParent(), false);

        // The text mode recipients have a text field
        Invitation invitation = (Invitation) object;
        // Objects are cast to Invitation, so any other object added to this view throws
        // ClassCastException here.
        TextView textView = (TextView) recipientToken.findViewById(R.id.group_new_group_recipient_token_text);
        textView.setText(invitation.user.displayName());

        return recipientToken;
    }

    @Override
    protected int getHeightOfRow() {
        LinearLayout recipientToken = (LinearLayout) ((LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.group_new_group_recipient_token,
                        (ViewGroup) this.getParent(), false);

        // The text mode recipients have a text field
        TextView textView = (TextView) recipientToken.findViewById(R.id.group_new_group_recipient_token_text);
        // The app name is only sample text, giving the text view a line to measure.
        textView.setText(getContext().getResources().getString(R.string.app_name));

        recipientToken.measure(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // The height measured from the sample token is the height of one token row.
        return recipientToken.getMeasuredHeight();
    }
}
