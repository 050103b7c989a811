/*
 * On socket disconnect, logs the cause, clears the client's authenticateSent flag and posts a task
 * that notifies the listener.
 */
package com.telvovia.android.sidebar.api;

import android.util.Log;

import com.koushikdutta.async.http.socketio.DisconnectCallback;

class DisconnectListener implements DisconnectCallback {
  final SocketClient socketClient;

  DisconnectListener(SocketClient socketClient) {
    super();
    this.socketClient = socketClient;
  }

  public void onDisconnect(Exception exception) {
    Log.d(SocketClient.TAG, "onDisconnect", exception);
    // Cleared so the client no longer counts authentication as sent for the dropped connection.
    this.socketClient.authenticateSent = false;
    this.socketClient.delayHandler.post(new DisconnectNotifyTask(this));
  }
}
