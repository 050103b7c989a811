/*
 * Tells a Worker that the object with the given id was deleted from a subscription; only the id is
 * passed, not the object.
 */
package com.telvovia.android.sidebar.api;

import com.telvovia.android.sidebar.api.sync.Worker;

class SubscriptionDeleteTask implements Runnable {
  private final String id;
  final SocketClient socketClient;
  private final Worker worker;

  SubscriptionDeleteTask(SocketClient socketClient, Worker worker, String id) {
    super();
    this.socketClient = socketClient;
    this.worker = worker;
    this.id = id;
  }

  public void run() {
    this.worker.onSubscriptionDelete(this.id);
  }
}
