/*
 * Calls the Worker's onMore with a new empty list from createList(0), meaning no further objects.
 */
package com.telvovia.android.sidebar.api;

import com.telvovia.android.sidebar.api.sync.Worker;

class MoreEmptyTask implements Runnable {
  final SocketClient socketClient;
  private final Worker worker;

  MoreEmptyTask(SocketClient socketClient, Worker worker) {
    super();
    this.socketClient = socketClient;
    this.worker = worker;
  }

  public void run() {
    this.worker.onMore(this.worker.createList(0));
  }
}
