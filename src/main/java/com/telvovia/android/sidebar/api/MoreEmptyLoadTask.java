/*
 * Tells a Worker that a more-objects request produced nothing, by calling onMore with a fresh
 * empty list from the Worker itself.
 */
package com.telvovia.android.sidebar.api;

import com.telvovia.android.sidebar.api.sync.Worker;

class MoreEmptyLoadTask implements Runnable {
  final SocketClient socketClient;
  private final Worker worker;

  MoreEmptyLoadTask(SocketClient socketClient, Worker worker) {
    super();
    this.socketClient = socketClient;
    this.worker = worker;
  }

  public void run() {
    this.worker.onMore(this.worker.createList(0));
  }
}
