/*
 * Editor-action listener that has the convert-to-task activity send its message when the keyboard
 * reports action id 100.
 */
package com.telvovia.android.sidebar.ui.message;

import android.view.KeyEvent;
import android.widget.TextView;

class ConvertToTaskEditorListener implements TextView.OnEditorActionListener
{
    final ConvertToTaskActivity activity;

    ConvertToTaskEditorListener(ConvertToTaskActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent)
    {
        if (actionId == 100) {
            activity.sendMessage();
        }
        // Returns true for every action id, not only 100, so the editor treats every action as
        // handled.
        return true;
    }
}
