package com.telvovia.android.sidebar.ui.message;

import com.telvovia.android.sidebar.model.Message3;

/**
 * updateMessage gets local receipt changes, and readMessage is called when a received or completed
 * message is bound.
 */
public interface MessageListSupplier
{
    public void updateMessage(Message3 message);
    public void readMessage(Message3 message);
}
