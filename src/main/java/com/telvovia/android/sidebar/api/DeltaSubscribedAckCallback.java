/*
 * Routes the server's acknowledgement of a delta subscription to SocketClient.onDeltaSubscribed,
 * together with the Worker that must receive the parsed result.
 */
package com.telvovia.android.sidebar.api;

import com.koushikdutta.async.http.socketio.Acknowledge;
import com.telvovia.android.sidebar.api.sync.Worker;

import org.json.JSONArray;

class DeltaSubscribedAckCallback implements Acknowledge {
  private final Worker worker;
	
  final SocketClient socketClient;

  DeltaSubscribedAckCallback(SocketClient socketClient, Worker worker) {
    super();
    this.socketClient = socketClient;
    this.worker = worker;
  }

  public void acknowledge(JSONArray array) {
    this.socketClient.onDeltaSubscribed(array, this.worker);
  }
}
