package com.telvovia.android.sidebar.api;

import org.json.JSONArray;

class CreateEventListener implements com.c.a.c.e.e {

    final SocketClient socketClient;

    CreateEventListener(SocketClient socketClient) {
        this.socketClient = socketClient;
    }

    @Override
    public void onEvent(JSONArray args, com.c.a.c.e.a_2 ack) {
        socketClient.onCreateEvent(args);
    }

}
