/*
 * Reports a subscription error to a Worker through onSubscriptionFailed with the given ApiError;
 * SubscriptionFailureTask makes the same call.
 */
package com.telvovia.android.sidebar.api;

import com.telvovia.android.sidebar.api.sync.Worker;

class SubscriptionErrorTask implements Runnable {
  private final ApiError error;
  final SocketClient socketClient;
  private final Worker worker;

  SubscriptionErrorTask(SocketClient socketClient, Worker worker, ApiError apiError) {
    super();
    this.socketClient = socketClient;
    this.worker = worker;
    this.error = apiError;
  }

  public void run() {
    this.worker.onSubscriptionFailed(this.error);
  }
}
