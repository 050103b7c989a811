/*
 * Forwards each server-pushed "delete" event payload to SocketClient.onDeleteEvent and ignores the
 * acknowledgement argument; configClient registers it on each new socket.
 */
package com.telvovia.android.sidebar.api;

import com.koushikdutta.async.http.socketio.Acknowledge;
import com.koushikdutta.async.http.socketio.EventCallback;

import org.json.JSONArray;

class DeleteEventHandler implements EventCallback {
    final SocketClient socketClient;

    DeleteEventHandler(SocketClient socketClient) {
        this.socketClient = socketClient;
    }

    @Override
    public void onEvent(JSONArray data, Acknowledge ack) {
        socketClient.onDeleteEvent(data);
    }
}
