package com.telvovia.android.sidebar.api;

/**
 * Posted task that ends a request with a result and a null error.
 */
class FinishWithResultTask implements Runnable {
  final SocketClient socketClient;

  FinishWithResultTask(SocketClient socketClient, FinishCallback finishCallback, Object obj) {
    super();
    this.socketClient = socketClient;
    this.callback = finishCallback;
    this.result = obj;
  }

  private final FinishCallback callback;
  private final Object result;

  public void run() {
    this.callback.onFinish(this.result, null);
  }
}
