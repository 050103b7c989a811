/*
 * Holds a message's media mime type and extension, read from the message's own top-level JSON,
 * with optString defaults for missing keys.
 */
package com.telvovia.android.sidebar.model;

import org.json.JSONObject;

public class MessageVisual {
    private static String TAG = "MessageVisual";

    public String extension;
    public String mime;

    public MessageVisual() {
    }

    public MessageVisual(final JSONObject jJson) {
        if (jJson != null) {
            mime = jJson.optString("mime");
            extension = jJson.optString("extension");
        }
    }
}
