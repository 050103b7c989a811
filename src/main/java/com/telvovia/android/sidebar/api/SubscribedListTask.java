/*
 * Hands a Worker the initial list of subscribed objects through onSubscribed; SubscribedEmptyTask
 * makes the same call with an empty list.
 */
package com.telvovia.android.sidebar.api;

import com.telvovia.android.sidebar.api.sync.Worker;

import java.util.List;

class SubscribedListTask implements Runnable {
  private final List objects;
  final SocketClient socketClient;
  private final Worker worker;

  SubscribedListTask(SocketClient socketClient, Worker worker, List list) {
    super();
    this.socketClient = socketClient;
    this.worker = worker;
    this.objects = list;
  }

  public void run() {
    this.worker.onSubscribed(this.objects);
  }
}
