/*
 * Summary of a group's latest message, filled by GroupMetadata; getText turns it into display
 * text.
 */
package com.telvovia.android.sidebar.model;

import android.content.Context;

import com.telvovia.android.sidebar.R;

import java.util.List;

public class LastMessage {
    public String id;
    public String from;
    public String group;
    public Message originalMessage;
    public Receipt originalReceipt;
    /**
     * Holds the user id strings copied from the "users" array.
     */
    public List users;
    public String parent;

    public String text;
    public int audio;
    public List images;
    public MessageVisual visual;

    public int priority;
    public int type;
    public int status;

    public long editedAt;
    public long createdAt;
    public long scheduledAt;

    /**
     * Set from the constructor and not read within this class.
     */
    final GroupMetadata groupMetadata;

    public LastMessage(GroupMetadata groupMetadata) {
        this.groupMetadata = groupMetadata;
    }

    public String getText(Context context) {
        String displayText;
        // An action message shows a prelude chosen by the receipt action plus the quoted original
        // text, if both are present.
        if (type == Message.TYPE_ACTION && originalMessage != null && originalReceipt != null) {
            int preludeResId;
            // Example: a TASK_DONE receipt on an original message "Buy milk" gives the
            // task_done_prelude string, a space, then "Buy milk" in quotes.
            if (originalReceipt.action == Receipt.ACTION_TASK_START) {
                preludeResId = R.string.task_started_prelude;
            } else if (originalReceipt.action == Receipt.ACTION_TASK_DONE) {
                preludeResId = R.string.task_done_prelude;
            } else {
                preludeResId = R.string.task_action_default_prelude;
            }

            displayText = context.getString(preludeResId) + " \"" + originalMessage.text + "\"";
        } else {
            // Otherwise the raw text is shown, which is "" when the key was missing.
            displayText = text;
        }
        return displayText;
    }
}
