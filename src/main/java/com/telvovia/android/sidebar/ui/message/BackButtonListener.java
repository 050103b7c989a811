/*
 * Click listener that answers any click on its view by running the back-press handling of the
 * image-message activity it holds.
 */
package com.telvovia.android.sidebar.ui.message;

import android.view.View;

class BackButtonListener implements View.OnClickListener
{
    final NewImageMessageActivity activity;

    BackButtonListener(NewImageMessageActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(View v)
    {
        activity.onBackPressed();
    }
}
