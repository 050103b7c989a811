/*
 * Gives a Worker an empty initial subscription result: onSubscribed is called with a zero-length
 * list that the Worker builds itself.
 */
package com.telvovia.android.sidebar.api;

import com.telvovia.android.sidebar.api.sync.Worker;

class SubscribedEmptyTask implements Runnable {
  final SocketClient socketClient;
  private final Worker worker;

  SubscribedEmptyTask(SocketClient socketClient, Worker worker) {
    super();
    this.socketClient = socketClient;
    this.worker = worker;
  }

  public void run() {
    this.worker.onSubscribed(this.worker.createList(0));
  }
}
