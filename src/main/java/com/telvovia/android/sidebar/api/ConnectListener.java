/*
 * Receives the socket.io connect result and turns it into one of two posted tasks: either a
 * failure notice, or client configuration followed by a connected notice.
 */
package com.telvovia.android.sidebar.api;

import android.util.Log;

import com.koushikdutta.async.http.socketio.ConnectCallback;
import com.koushikdutta.async.http.socketio.SocketIOClient;

class ConnectListener implements ConnectCallback {
  final SocketClient socketClient;

  ConnectListener(SocketClient socketClient) {
    super();
    this.socketClient = socketClient;
  }

  public void onConnectCompleted(Exception exception, SocketIOClient client) {
    if (exception != null) {
      Log.d(SocketClient.TAG, "exception", exception);
      // The failure is posted to delayHandler, so the listener's onConnectFailure runs when that
      // handler dispatches, not inside this library callback.
      this.socketClient.delayHandler.post(new ConnectFailureTask(this));
      return;
    }
    Log.d(SocketClient.TAG, "onConnectCompleted");
    // Configured before ConnectedTask is posted, so the client setup is done by the time the
    // listener hears onConnect.
    this.socketClient.configClient(client);
    this.socketClient.delayHandler.post(new ConnectedTask(this));
  }
}
