/*
 * Logs each plain-string event the socket.io client delivers, prefixed with onString; the
 * acknowledge argument is unused, so the sender gets no reply.
 */
package com.telvovia.android.sidebar.api;

import android.util.Log;

import com.koushikdutta.async.http.socketio.Acknowledge;
import com.koushikdutta.async.http.socketio.StringCallback;

class StringLogListener implements StringCallback {
  final SocketClient socketClient;

  StringLogListener(SocketClient socketClient) {
    super();
    this.socketClient = socketClient;
  }

  public void onString(String text, Acknowledge acknowledge) {
    Log.d(SocketClient.TAG, new StringBuilder("onString: ").append(text).toString());
  }
}
