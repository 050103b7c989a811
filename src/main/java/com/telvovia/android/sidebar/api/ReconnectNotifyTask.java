/*
 * Tells the SocketClient's listener, when one is set, that the socket reconnected;
 * ReconnectListener posts it after resending authentication.
 */
package com.telvovia.android.sidebar.api;

class ReconnectNotifyTask implements Runnable {
  final ReconnectListener reconnectListener;

  ReconnectNotifyTask(ReconnectListener reconnectListener) {
    super();
    this.reconnectListener = reconnectListener;
  }

  public void run() {
    if (this.reconnectListener.socketClient.listener != null) {
      this.reconnectListener.socketClient.listener.onReconnect();
    }
  }
}
