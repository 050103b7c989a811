/*
 * Hands a Worker the list of further objects through onMore; the list-carrying counterpart of the
 * MoreEmpty tasks, which pass a zero-length list.
 */
package com.telvovia.android.sidebar.api;

import com.telvovia.android.sidebar.api.sync.Worker;

import java.util.List;

class MoreListTask implements Runnable {
  private final List objects;
  final SocketClient socketClient;
  private final Worker worker;

  MoreListTask(SocketClient socketClient, Worker worker, List list) {
    super();
    this.socketClient = socketClient;
    this.worker = worker;
    this.objects = list;
  }

  public void run() {
    this.worker.onMore(this.objects);
  }
}
