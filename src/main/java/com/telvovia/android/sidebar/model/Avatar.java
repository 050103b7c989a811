/*
 * Holds an avatar's original image reference and its 150x150 thumbnail, built empty, from one
 * original value, from JSON or as a copy.
 */
package com.telvovia.android.sidebar.model;

import org.json.JSONObject;

public class Avatar {

    public String original;
    public String thumb150x150;

    public Avatar() {
    }

    public Avatar(final String original) {
        this.original = original;
    }

    /**
     * Missing or null keys give null through SidebarObject.optString, and a null object leaves
     * both fields null.
     */
    public Avatar(final JSONObject jJson) {
        if (jJson != null) {
            original = SidebarObject.optString(jJson, "original");
            thumb150x150 = SidebarObject.optString(jJson, "thumb150x150");
        }
    }

    public Avatar(final Avatar avatar) {
        this.original = avatar.original;
        this.thumb150x150 = avatar.thumb150x150;
    }
}
