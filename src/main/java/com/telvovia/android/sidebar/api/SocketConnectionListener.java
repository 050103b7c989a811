/*
 * Receives callbacks for socket connection state changes and for completed authentication.
 */
package com.telvovia.android.sidebar.api;

public abstract interface SocketConnectionListener {

    public void onConnect();
    public void onDisconnect();
    public void onReconnect();
    public void onConnectFailure();
    public void onAuthenticated();

}
