/*
 * Logs exceptions raised by the socket.io client, with their stack trace, at debug level; nothing
 * is forwarded to callbacks or listeners.
 */
package com.telvovia.android.sidebar.api;

import android.util.Log;

import com.koushikdutta.async.http.socketio.ExceptionCallback;

class ExceptionLogListener implements ExceptionCallback {
  final SocketClient socketClient;

  ExceptionLogListener(SocketClient socketClient) {
    super();
    this.socketClient = socketClient;
  }

  public void onException(Exception exception) {
    Log.d(SocketClient.TAG, "exception", exception);
  }
}
