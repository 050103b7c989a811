/*
 * Receives the raw text of a successful HTTP reply, logs it, and passes it to parseResponse with
 * the call id. The ParseCallback it creates reaches the caller's callback and can report the
 * request text if the server signals failure.
 */
package com.telvovia.android.sidebar.api;

import android.util.Log;

import com.android.volley.Response;

class ResponseListener implements Response.Listener<String> {
    final HttpClient client;
    private final String callId;
    private final ApiCallback callback;
    private final String dataStr;

    ResponseListener(HttpClient client, String callId, ApiCallback callback, String dataStr) {
        this.client = client;
        this.callId = callId;
        this.callback = callback;
        this.dataStr = dataStr;
    }

    @Override
    public void onResponse(String response) {
        Log.d("SidebarHttpClient", "response: " + response);
        HttpClient.parseResponse(response, callId, new ParseCallback(this, callback, dataStr, callId));
    }
}
