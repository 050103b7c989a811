/*
 * Turns a Volley transport failure into an ApiError and passes it to the caller's callback with a
 * null result.
 */
package com.telvovia.android.sidebar.api;

import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;

class ErrorListener implements Response.ErrorListener {
    final HttpClient client;
    private final ApiCallback callback;

    ErrorListener(HttpClient client, ApiCallback callback) {
        this.client = client;
        this.callback = callback;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        Log.d("SidebarHttpClient", "request error: " + error.toString());
        if (callback != null) {
            // The code is the HTTP status, or 0 (UN_KNOWN) when no response arrived, which makes
            // needRetry true.
            callback.onFinish(null, new ApiError(error.networkResponse != null ? error.networkResponse.statusCode : 0, error.toString()));
        }
    }
}
