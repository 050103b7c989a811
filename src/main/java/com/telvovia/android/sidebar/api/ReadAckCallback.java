/*
 * Forwards the server's acknowledgement of a read request to SocketClient.onRead, together with
 * the collection JSON, the count and the FinishCallback captured when the request was sent, so the
 * reply is matched to its request.
 */
package com.telvovia.android.sidebar.api;

import com.koushikdutta.async.http.socketio.Acknowledge;

import org.json.JSONArray;
import org.json.JSONObject;

class ReadAckCallback implements Acknowledge {
  private final JSONObject collection;
  private final FinishCallback callback;
  private final int count;
  final SocketClient socketClient;

  ReadAckCallback(SocketClient socketClient, JSONObject collection, int count, FinishCallback finishCallback) {
    super();
    this.socketClient = socketClient;
    this.collection = collection;
    this.count = count;
    this.callback = finishCallback;
  }

  public void acknowledge(JSONArray array) {
    this.socketClient.onRead(array, this.collection, this.count, this.callback);
  }
}
