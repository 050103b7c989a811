/*
 * Passes the server's acknowledgement of a request for more objects to SocketClient.onMore, with
 * the Worker that will receive the resulting list.
 */
package com.telvovia.android.sidebar.api;

import com.koushikdutta.async.http.socketio.Acknowledge;
import com.telvovia.android.sidebar.api.sync.Worker;

import org.json.JSONArray;

class MoreAckCallback implements Acknowledge {
  final SocketClient socketClient;
  private final Worker worker;

  MoreAckCallback(SocketClient socketClient, Worker worker) {
    super();
    this.socketClient = socketClient;
    this.worker = worker;
  }

  public void acknowledge(JSONArray array) {
    this.socketClient.onMore(array, this.worker);
  }
}
