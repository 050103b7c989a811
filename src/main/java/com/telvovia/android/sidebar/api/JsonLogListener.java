/*
 * Logs each JSON event the socket.io client delivers to it, as text under SocketClient's tag; the
 * acknowledge argument is ignored, so no reply is sent.
 */
package com.telvovia.android.sidebar.api;

import android.util.Log;

import com.koushikdutta.async.http.socketio.Acknowledge;
import com.koushikdutta.async.http.socketio.JSONCallback;

import org.json.JSONObject;

class JsonLogListener implements JSONCallback {
  final SocketClient socketClient;

  JsonLogListener(SocketClient socketClient) {
    super();
    this.socketClient = socketClient;
  }

  public void onJSON(JSONObject jsonObject, Acknowledge acknowledge) {
    Log.d(SocketClient.TAG, new StringBuilder("onJSON : ").append(jsonObject.toString()).toString());
  }
}
