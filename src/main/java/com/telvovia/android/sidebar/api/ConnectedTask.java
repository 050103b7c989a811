/*
 * Tells the SocketClient's listener, when one is set, that the socket connected; ConnectListener
 * posts it after configuring the client.
 */
package com.telvovia.android.sidebar.api;

class ConnectedTask implements Runnable {
  final ConnectListener connectListener;

  ConnectedTask(ConnectListener connectListener) {
    super();
    this.connectListener = connectListener;
  }

  public void run() {
    if (this.connectListener.socketClient.listener != null) {
      this.connectListener.socketClient.listener.onConnect();
    }
  }
}
