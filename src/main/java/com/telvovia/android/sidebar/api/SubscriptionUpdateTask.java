/*
 * Passes a changed SidebarObject to the Worker's onSubscriptionUpdate, the update counterpart of
 * SubscriptionCreateTask, carrying the change over to whichever thread runs this task.
 */
package com.telvovia.android.sidebar.api;

import com.telvovia.android.sidebar.api.sync.Worker;
import com.telvovia.android.sidebar.model.SidebarObject;

class SubscriptionUpdateTask implements Runnable {
  private final SidebarObject object;
  final SocketClient socketClient;
  private final Worker worker;

  SubscriptionUpdateTask(SocketClient socketClient, Worker worker, SidebarObject sidebarObject) {
    super();
    this.socketClient = socketClient;
    this.worker = worker;
    this.object = sidebarObject;
  }

  public void run() {
    this.worker.onSubscriptionUpdate(this.object);
  }
}
