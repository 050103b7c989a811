/*
 * Routes the server's acknowledgement of a subscribe request to SocketClient.onSubscribed,
 * together with the Worker that must receive the initial object list.
 */
package com.telvovia.android.sidebar.api;

import com.koushikdutta.async.http.socketio.Acknowledge;
import com.telvovia.android.sidebar.api.sync.Worker;

import org.json.JSONArray;

class SubscribedAckCallback implements Acknowledge {
  private final Worker worker;
  final SocketClient socketClient;

  SubscribedAckCallback(SocketClient socketClient, Worker worker) {
    super();
    this.socketClient = socketClient;
    this.worker = worker;
  }

  public void acknowledge(JSONArray array) {
    this.socketClient.onSubscribed(array, this.worker);
  }
}
