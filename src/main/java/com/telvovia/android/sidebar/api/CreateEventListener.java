/*
 * Passes each socket.io event it receives to the held SocketClient by calling onCreateEvent with
 * the event's JSON argument array; the acknowledge handle is ignored.
 */
package com.telvovia.android.sidebar.api;

import org.json.JSONArray;

class CreateEventListener implements com.koushikdutta.async.http.socketio.EventCallback {

    final SocketClient socketClient;

    CreateEventListener(SocketClient socketClient) {
        this.socketClient = socketClient;
    }

    @Override
    public void onEvent(JSONArray args, com.koushikdutta.async.http.socketio.Acknowledge ack) {
        socketClient.onCreateEvent(args);
    }

}
