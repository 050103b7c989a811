/*
 * Delivers an ApiError to a FinishCallback with a null result, so the callback can tell failure
 * from success by which argument is set.
 */
package com.telvovia.android.sidebar.api;

class FinishWithErrorTask implements Runnable {
  final SocketClient socketClient;

  FinishWithErrorTask(SocketClient socketClient, FinishCallback finishCallback, ApiError apiError) {
    super();
    this.socketClient = socketClient;
    this.callback = finishCallback;
    this.error = apiError;
  }

  private final FinishCallback callback;
  private final ApiError error;

  public void run() {
    this.callback.onFinish(null, this.error);
  }
}
