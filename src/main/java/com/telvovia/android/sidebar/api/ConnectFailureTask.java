/*
 * Reports a failed socket connection to the SocketClient's listener, skipping the call when no
 * listener is set; ConnectListener posts it through delayHandler.
 */
package com.telvovia.android.sidebar.api;

class ConnectFailureTask implements Runnable {
  final ConnectListener connectListener;

  ConnectFailureTask(ConnectListener connectListener) {
    super();
    this.connectListener = connectListener;
  }

  public void run() {
    if (this.connectListener.socketClient.listener != null) {
      this.connectListener.socketClient.listener.onConnectFailure();
    }
  }
}
