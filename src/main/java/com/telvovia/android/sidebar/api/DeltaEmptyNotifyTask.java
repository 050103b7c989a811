/*
 * Reports an empty delta to a Worker: onDeltaSubscribed receives two fresh zero-length lists built
 * by the Worker, one in the update slot and one in the delete slot.
 */
package com.telvovia.android.sidebar.api;

import com.telvovia.android.sidebar.api.sync.Worker;

class DeltaEmptyNotifyTask implements Runnable {
  final SocketClient socketClient;
  private final Worker worker;

  DeltaEmptyNotifyTask(SocketClient socketClient, Worker worker) {
    super();
    this.socketClient = socketClient;
    this.worker = worker;
  }

  public void run() {
    this.worker.onDeltaSubscribed(this.worker.createList(0), this.worker.createList(0));
  }
}
