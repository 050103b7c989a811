/*
 * Delivers an arbitrary result object to a FinishCallback with a null error; unlike
 * ArrayResultTask, the result need not be a JSONArray.
 */
package com.telvovia.android.sidebar.api;

class FinishWithResultTask implements Runnable {
  final SocketClient socketClient;

  FinishWithResultTask(SocketClient socketClient, FinishCallback finishCallback, Object result) {
    super();
    this.socketClient = socketClient;
    this.callback = finishCallback;
    this.result = result;
  }

  private final FinishCallback callback;
  private final Object result;

  public void run() {
    this.callback.onFinish(this.result, null);
  }
}
