/*
 * Base for synced model objects, holding the id, operation status, serial and delta that
 * subclasses share. Subclasses override fromJSON and call it first for these fields, and toJSON
 * serializes through AppConfig's Jackson mapper. Ids prefixed local_ mark objects not yet created
 * on the server; readyToGoToServer and queuedCreate are hooks a subclass overrides to wait for and
 * adopt server ids.
 */
package com.telvovia.android.sidebar.model;

import android.util.Log;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.telvovia.android.sidebar.AppConfig;

import java.util.UUID;

import org.json.JSONObject;

public class SidebarObject {

    private static final String LOCAL_PREFIX = "local_";
    // offset in seconds added to the creation time of locally queued objects
    public static final long QUEUED_MESSAGE_TIME_ADDITION = 630720000L;

    public static String TAG = "SidebarObject";

    public String id;
    public int operationStatus;
    /**
     * Stays -1 until setSerial assigns one.
     */
    public int serial = -1;
    public long delta = 0;

    public SidebarObject() {
    }

    public SidebarObject(SidebarObject that) {
        this.id = that.id;
        this.operationStatus = that.operationStatus;
        this.serial = that.serial;
        this.delta = that.delta;
    }

    public SidebarObject(final JSONObject jJson) {
        fromJSON(jJson);
    }

    public void fromJSON(final JSONObject jJson) {
        if (jJson != null) {
            id = jJson.optString("id");

            // Kept unchanged when the key is absent or null.
            if (!jJson.isNull("operationStatus")) {
                operationStatus = jJson.optInt("operationStatus");
            }
            // A missing or zero delta becomes 1; e.g. no delta key gives optLong 0 and then 1.
            delta = jJson.optLong("delta");
            if (delta == 0) {
                delta = 1;
            }
        }
    }

    public String toJSON() {
        String representation = null;
        try {
            representation = AppConfig.getInstance().getMapper().writeValueAsString(this);
        } catch (JsonProcessingException e) {
            Log.e(TAG, "unable to convert object to JSON", e);
        }
        // Returns null when serialization throws.
        return representation;
    }

    public static String optString(final JSONObject jJson, final String key) {
        // Gives null for a missing key or JSON null, rather than JSONObject.optString's default.
        return jJson.isNull(key) ? null : jJson.optString(key);
    }

    @Override public boolean equals(Object object) {
        if (object == this) return true;
        if (object == null) return false;
        if (getClass() != object.getClass()) return false;
        // Two objects with null ids are equal only when they are the same instance; otherwise
        // class and id must both match.
        return id != null && ((SidebarObject) object).id != null && id.equals(((SidebarObject) object).id);
    }

    @Override public int hashCode() {
        return getClass().hashCode() + id.hashCode();
    }

    public void setSerial() {
        // Asks AppConfig for the next serial under the runtime class's simple name, such as
        // Message or Receipt.
        serial = AppConfig.getInstance().getNextSerial(getClass().getSimpleName());
    }

    public void makeLocalId() {
        id = LOCAL_PREFIX + UUID.randomUUID().toString();
    }

    public static boolean isLocalId(final String id) {
        return id.startsWith(LOCAL_PREFIX);
    }

    public boolean passesSearch(final String text) {
        return true;
    }

    public boolean readyToGoToServer() {
        return true;
    }

    public void queuedCreate(final SidebarObject createdObject, final String localId) {}
}
