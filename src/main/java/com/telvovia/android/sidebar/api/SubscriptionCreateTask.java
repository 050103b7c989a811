/*
 * Passes one SidebarObject to the Worker's onSubscriptionCreate, carrying a single object creation
 * on a subscription over to whichever thread runs this task.
 */
package com.telvovia.android.sidebar.api;

import com.telvovia.android.sidebar.api.sync.Worker;
import com.telvovia.android.sidebar.model.SidebarObject;

class SubscriptionCreateTask implements Runnable {
  private final SidebarObject object;
  final SocketClient socketClient;
  private final Worker worker;

  SubscriptionCreateTask(SocketClient socketClient, Worker worker, SidebarObject sidebarObject) {
    super();
    this.socketClient = socketClient;
    this.worker = worker;
    this.object = sidebarObject;
  }

  public void run() {
    this.worker.onSubscriptionCreate(this.object);
  }
}
