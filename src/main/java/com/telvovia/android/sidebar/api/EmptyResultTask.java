/*
 * Completes a FinishCallback with a new empty JSONArray and a null error, an empty but successful
 * result.
 */
package com.telvovia.android.sidebar.api;

import org.json.JSONArray;

class EmptyResultTask implements Runnable {
  final SocketClient socketClient;
  private final FinishCallback callback;

  EmptyResultTask(SocketClient socketClient, FinishCallback finishCallback) {
    this.socketClient = socketClient;
    this.callback = finishCallback;
  }

  public void run() {
    this.callback.onFinish(new JSONArray(), null);
  }
}
