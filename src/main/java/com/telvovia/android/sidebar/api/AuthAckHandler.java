/*
 * Receives the server's acknowledgement of the "auth" emit and posts an AuthAckRunnable to the
 * client's main-looper handler, so the listener is told there.
 */
package com.telvovia.android.sidebar.api;

import android.util.Log;

import com.koushikdutta.async.http.socketio.Acknowledge;

import org.json.JSONArray;

class AuthAckHandler implements Acknowledge {
    final SocketClient socketClient;

    AuthAckHandler(SocketClient socketClient) {
        this.socketClient = socketClient;
    }

    @Override
    public void acknowledge(JSONArray args) {
        Log.d(SocketClient.TAG, "auth ack");
        socketClient.delayHandler.post(new AuthAckRunnable(this));
    }
}
