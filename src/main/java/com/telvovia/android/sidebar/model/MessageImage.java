/*
 * Holds one image of a message or receipt: caption, original and two thumbnail references, plus a
 * local file path.
 */
package com.telvovia.android.sidebar.model;

import org.json.JSONObject;

public class MessageImage {
    private static final String TAG = "MessageImage";

    public String caption;
    public String original;
    public String thumb150x150;
    public String thumb300x300;
    /**
     * Starts at 1 and is not read from JSON.
     */
    public int status = 1;
    public String localPath;

    public MessageImage() {}

    public MessageImage(final String original, final String thumb150x150, final String caption, final String localPath) {
        this.original = original;
        this.thumb150x150 = thumb150x150;
        this.caption = caption;
        this.localPath = localPath;
    }

    /**
     * A null object leaves every text field null; otherwise missing keys take optString's default.
     */
    public MessageImage(final JSONObject jJson) {
        if (jJson != null) {
            caption = jJson.optString("caption");
            thumb150x150 = jJson.optString("thumb150x150");
            thumb300x300 = jJson.optString("thumb300x300");
            original = jJson.optString("original");
            localPath = jJson.optString("localPath");
        }
    }

    public MessageImage(final MessageImage image) {
        // The copy keeps original, thumb150x150 and caption but drops localPath and thumb300x300;
        // status takes its default 1.
        this(image.original, image.thumb150x150, image.caption, null);
    }
}
