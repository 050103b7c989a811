/*
 * Relays each socket connection event to the matching SyncClient method. On connect and
 * disconnect, the client's optional callBack is told first when set, and the client's own handler
 * runs second. Failure, reconnect and authentication events go only to the client.
 */
package com.telvovia.android.sidebar.api;

class SocketEventForwarder implements SocketConnectionListener {
    @Override
    public void onConnectFailure() {
        syncClient.socketConnectFailed();
    }

    @Override
    public void onConnect() {
        if (syncClient.callBack != null) {
            syncClient.callBack.onConnect();
        }
        syncClient.socketConnected();
    }

    @Override
    public void onDisconnect() {
        if (syncClient.callBack != null) {
            syncClient.callBack.onDisconnect();
        }
        syncClient.socketDisconnected();
    }

    @Override
    public void onReconnect() {
        syncClient.socketReconnected();
    }

    @Override
    public void onAuthenticated() {
        syncClient.socketAuthenticated();
    }

    final SyncClient syncClient;

    SocketEventForwarder(SyncClient syncClient)
    {
        this.syncClient = syncClient;
    }
}
