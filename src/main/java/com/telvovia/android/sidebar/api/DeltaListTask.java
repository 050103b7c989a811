/*
 * Hands a Worker the updated and deleted objects of one delta in a single onDeltaSubscribed call,
 * so both lists arrive together.
 */
package com.telvovia.android.sidebar.api;

import com.telvovia.android.sidebar.api.sync.Worker;

import java.util.List;

class DeltaListTask implements Runnable {
  private final List deleteObjects;
  final SocketClient socketClient;
  private final List updateObjects;
  private final Worker worker;

  DeltaListTask(SocketClient socketClient, Worker worker, List updateList, List deleteList) {
    super();
    this.socketClient = socketClient;
    this.worker = worker;
    this.updateObjects = updateList;
    this.deleteObjects = deleteList;
  }

  public void run() {
    // Argument order is updates first, then deletes, the same order the empty-delta tasks use.
    this.worker.onDeltaSubscribed(this.updateObjects, this.deleteObjects);
  }
}
