/*
 * Logs socket.io error strings under SocketClient's tag and does nothing else; errors arriving
 * here are not forwarded to any listener.
 */
package com.telvovia.android.sidebar.api;

import android.util.Log;

import com.koushikdutta.async.http.socketio.ErrorCallback;

class ErrorLogListener implements ErrorCallback {
  final SocketClient socketClient;

  ErrorLogListener(SocketClient socketClient) {
    super();
    this.socketClient = socketClient;
  }

  public void onError(String error) {
    Log.d(SocketClient.TAG, new StringBuilder("onError: ").append(error).toString());
  }
}
