/*
 * On reconnect, logs the event, resends authentication through SocketClient.sendAuth and then
 * posts a task that tells the listener; sendAuth is called before the notice is posted.
 */
package com.telvovia.android.sidebar.api;

import android.util.Log;

import com.koushikdutta.async.http.socketio.ReconnectCallback;

class ReconnectListener implements ReconnectCallback {
  final SocketClient socketClient;

  ReconnectListener(SocketClient socketClient) {
    super();
    this.socketClient = socketClient;
  }

  public void onReconnect() {
    Log.d(SocketClient.TAG, "onReconnect: ");
    this.socketClient.sendAuth();
    this.socketClient.delayHandler.post(new ReconnectNotifyTask(this));
  }
}
