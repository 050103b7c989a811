/*
 * Finishes a FinishCallback with a fresh empty JSONArray and no error, signalling success with
 * nothing to return.
 */
package com.telvovia.android.sidebar.api;

import org.json.JSONArray;

class EmptyResultRefreshTask implements Runnable {
  final SocketClient socketClient;
  private final FinishCallback callback;

  EmptyResultRefreshTask(SocketClient socketClient, FinishCallback finishCallback) {
    this.socketClient = socketClient;
    this.callback = finishCallback;
  }

  public void run() {
    this.callback.onFinish(new JSONArray(), null);
  }
}
