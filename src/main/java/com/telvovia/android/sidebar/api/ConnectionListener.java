/*
 * Callback pair for connection opened and connection lost events.
 */
package com.telvovia.android.sidebar.api;

/**
 * Listener interface
 */
public interface ConnectionListener {

    void onConnect();

    void onDisconnect();
}
