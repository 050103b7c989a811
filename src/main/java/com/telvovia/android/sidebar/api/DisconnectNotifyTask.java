/*
 * Notifies the SocketClient's listener of a disconnect, skipping the call when no listener is
 * registered; DisconnectListener posts it.
 */
package com.telvovia.android.sidebar.api;

class DisconnectNotifyTask implements Runnable {
  final DisconnectListener disconnectListener;

  DisconnectNotifyTask(DisconnectListener disconnectListener) {
    super();
    this.disconnectListener = disconnectListener;
  }

  public void run() {
    if (this.disconnectListener.socketClient.listener != null) {
      this.disconnectListener.socketClient.listener.onDisconnect();
    }
  }
}
