/*
 * Completes a FinishCallback with a null result and the given ApiError, the error counterpart of
 * the result-delivering tasks.
 */
package com.telvovia.android.sidebar.api;

class ErrorResultTask implements Runnable {
  final SocketClient socketClient;
  private final FinishCallback callback;
  private final ApiError error;

  ErrorResultTask(SocketClient socketClient, FinishCallback finishCallback, ApiError apiError) {
    this.socketClient = socketClient;
    this.callback = finishCallback;
    this.error = apiError;
  }

  public void run() {
    this.callback.onFinish(null, this.error);
  }
}
