/*
 * Turns a parsed reply into the caller's ApiCallback result. On success the raw result object or
 * array passes through unchanged. On failure an ApiError is built from the server's error object
 * and passed with a null result, and the failure is tracked with the request text, call id, error
 * code and message.
 */
package com.telvovia.android.sidebar.api;

import org.json.JSONObject;

class ParseCallback implements ParsedCallback {
    private final ApiCallback callback;
    private final String dataStr;
    private final String callId;
    final ResponseListener listener;

    ParseCallback(ResponseListener listener, ApiCallback callback, String dataStr, String callId) {
        this.listener = listener;
        this.callback = callback;
        this.dataStr = dataStr;
        this.callId = callId;
    }

    @Override
    public void onParsed(boolean success, Object result, JSONObject errorObj) {
        // With no callback given, nothing happens at all, tracking included.
        if (!success) {
            if (callback != null) {
                // A missing error object yields code UN_KNOWN and a fixed message.
                ApiError error = new ApiError(errorObj);
                callback.onFinish(null, error);

                // track error
                TrackingHandler.getInstance().trackEvent("apiError", com.google.common.collect.ImmutableMap.of(
                        "request", dataStr,
                        "callId", callId,
                        "errorCode", error.code,
                        "errorMsg", error.message
                ));
            }
        } else {
            if (callback != null) {
                callback.onFinish(result, null);
            }
        }
    }
}
