/*
 * Gives a Worker an empty delta result by passing onDeltaSubscribed two new zero-length lists from
 * createList(0), for updates and deletes.
 */
package com.telvovia.android.sidebar.api;

import com.telvovia.android.sidebar.api.sync.Worker;

class DeltaEmptyTask implements Runnable {
  final SocketClient socketClient;
  private final Worker worker;

  DeltaEmptyTask(SocketClient socketClient, Worker worker) {
    super();
    this.socketClient = socketClient;
    this.worker = worker;
  }

  public void run() {
    this.worker.onDeltaSubscribed(this.worker.createList(0), this.worker.createList(0));
  }
}
