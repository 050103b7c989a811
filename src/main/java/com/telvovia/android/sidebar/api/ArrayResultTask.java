/*
 * Delivers an already-parsed JSON array to a FinishCallback as a success result, with a null
 * error, whenever this task is run.
 */
package com.telvovia.android.sidebar.api;

import org.json.JSONArray;

class ArrayResultTask implements Runnable {
  private final FinishCallback callback;
  private final JSONArray resultList;
  final SocketClient socketClient;

  ArrayResultTask(SocketClient socketClient, FinishCallback finishCallback, JSONArray jsonArray) {
    super();
    this.socketClient = socketClient;
    this.callback = finishCallback;
    this.resultList = jsonArray;
  }

  public void run() {
    this.callback.onFinish(this.resultList, null);
  }
}
