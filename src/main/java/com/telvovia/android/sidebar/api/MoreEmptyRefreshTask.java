/*
 * Hands a Worker an empty result for loading more objects, passing onMore a new list built by
 * createList(0).
 */
package com.telvovia.android.sidebar.api;

import com.telvovia.android.sidebar.api.sync.Worker;

class MoreEmptyRefreshTask implements Runnable {
  final SocketClient socketClient;
  private final Worker worker;

  MoreEmptyRefreshTask(SocketClient socketClient, Worker worker) {
    super();
    this.socketClient = socketClient;
    this.worker = worker;
  }

  public void run() {
    this.worker.onMore(this.worker.createList(0));
  }
}
