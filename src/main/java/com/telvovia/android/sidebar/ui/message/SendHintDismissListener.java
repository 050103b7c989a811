/*
 * Click listener that hides the send hint view of the image-message activity by setting it GONE,
 * so it takes no layout space.
 */
package com.telvovia.android.sidebar.ui.message;

import android.view.View;

class SendHintDismissListener implements View.OnClickListener
{
    final NewImageMessageActivity activity;

    SendHintDismissListener(NewImageMessageActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(View v)
    {
        activity.sendHintView.setVisibility(View.GONE);
    }
}
