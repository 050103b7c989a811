/*
 * Takes the first element of the server's acknowledgement as a JSON object and passes it to
 * SocketClient.processResponse with the call id, request data and callback captured at send time.
 */
package com.telvovia.android.sidebar.api;

import com.koushikdutta.async.http.socketio.Acknowledge;

import org.json.JSONArray;

class ResponseAckCallback implements Acknowledge {
  private final FinishCallback callback;
  final SocketClient socketClient;

  ResponseAckCallback(SocketClient socketClient, String callId, String dataString, FinishCallback finishCallback) {
    super();
    this.socketClient = socketClient;
    this.callId = callId;
    this.dataString = dataString;
    this.callback = finishCallback;
  }

  private final String callId;
  private final String dataString;

  public void acknowledge(JSONArray array) {
    // optJSONObject returns null when index 0 is missing or is not an object, so processResponse
    // can receive null here.
    socketClient.processResponse(array.optJSONObject(0), this.callId, this.dataString, this.callback);
  }
}
