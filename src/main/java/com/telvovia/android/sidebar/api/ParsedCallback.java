/*
 * Receives the success flag, result and error object pulled from a reply.
 */
package com.telvovia.android.sidebar.api;

import org.json.JSONObject;

public interface ParsedCallback {
    void onParsed(boolean success, Object result, JSONObject error);
}
