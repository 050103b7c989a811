/*
 * Completes a FinishCallback with a new empty JSONArray and a null error, so the caller gets an
 * empty success instead of a null result.
 */
package com.telvovia.android.sidebar.api;

import org.json.JSONArray;

class EmptyResultNotifyTask implements Runnable {
  final SocketClient socketClient;
  private final FinishCallback callback;

  EmptyResultNotifyTask(SocketClient socketClient, FinishCallback finishCallback) {
    this.socketClient = socketClient;
    this.callback = finishCallback;
  }

  public void run() {
    this.callback.onFinish(new JSONArray(), null);
  }
}
