/*
 * Finishes the first step of connecting. It reads the "server" field of the socket/server lookup
 * response and, if it is present, has SocketClient open the socket over https to that host;
 * otherwise it reports a connect failure to the listener.
 */
package com.telvovia.android.sidebar.api;

import android.util.Log;

import org.json.JSONObject;

class SocketUrlCallback implements ApiCallback {
    final SocketClient socketClient;
    private final SocketConnectionListener listener;

    SocketUrlCallback(SocketClient socketClient, SocketConnectionListener listener) {
        this.socketClient = socketClient;
        this.listener = listener;
    }

    @Override
    public void onFinish(Object result, ApiError error) {
        String server = null;
        // An error, a null result or a non-object result all leave server null and fall through to
        // the failure branch.
        if (error == null && result instanceof JSONObject) {
            Log.d(SocketClient.TAG, "startConnections response: " + result.toString());

            JSONObject json = (JSONObject) result;
            server = json.optString("server");
        }
        // optString yields an empty string when the key is missing
        if (server != null && !server.isEmpty()) {
            socketClient.startConnection(listener, "https://" + server);
        } else {
            Log.e(SocketClient.TAG, "unable to get socket URL");
            if (listener != null) {
                listener.onConnectFailure();
            }
        }
    }
}
