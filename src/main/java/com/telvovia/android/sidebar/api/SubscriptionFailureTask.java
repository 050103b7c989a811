/*
 * Delivers an ApiError to a Worker's onSubscriptionFailed when run; it behaves exactly like
 * SubscriptionErrorTask and differs from it only in name.
 */
package com.telvovia.android.sidebar.api;

import com.telvovia.android.sidebar.api.sync.Worker;

class SubscriptionFailureTask implements Runnable {
  private final ApiError error;
  final SocketClient socketClient;
  private final Worker worker;

  SubscriptionFailureTask(SocketClient socketClient, Worker worker, ApiError apiError) {
    super();
    this.socketClient = socketClient;
    this.worker = worker;
    this.error = apiError;
  }

  public void run() {
    this.worker.onSubscriptionFailed(this.error);
  }
}
