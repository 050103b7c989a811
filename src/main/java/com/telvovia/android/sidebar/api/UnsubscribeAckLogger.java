/*
 * Logs the server's acknowledgement of an unsubscribe request, with the subscription id and the
 * raw ack arguments; nothing else happens, so the unsubscribe outcome never reaches a callback.
 */
package com.telvovia.android.sidebar.api;

import android.util.Log;

import com.koushikdutta.async.http.socketio.Acknowledge;

import org.json.JSONArray;

class UnsubscribeAckLogger implements Acknowledge {
  private final String subscriptionId;
  final SocketClient socketClient;

  UnsubscribeAckLogger(SocketClient socketClient, String subscriptionId) {
    super();
    this.socketClient = socketClient;
    this.subscriptionId = subscriptionId;
  }

  public void acknowledge(JSONArray array) {
    Log.d(SocketClient.TAG, new StringBuilder("unsubscribe finished, subscription id ").append(this.subscriptionId).append(", ack args ").append(array.toString())
        .toString());
  }
}
