/*
 * Callback a list row uses to push a locally changed message back to its list and to report a
 * message as read.
 */
package com.telvovia.android.sidebar.ui.message;

import com.telvovia.android.sidebar.model.Message;

public interface MessageListSupplier
{
    public void updateMessage(Message message);
    public void readMessage(Message message);
}
