/*
 * Sends analytics events to Mixpanel through one lazily created shared instance, whose token is
 * read from the MixpanelToken property of AppConfig. Every overload ends in trackEvent(String,
 * JSONObject), which drops an event whose callId repeats the previous one, adds the user's
 * organization id and name when an organization is set, removes the text property and then calls
 * track. Any exception raised on that path is logged at debug level and the event is dropped.
 */
package com.telvovia.android.sidebar.api;

import android.util.Log;

import com.google.common.collect.ImmutableMap;
import com.mixpanel.android.mpmetrics.MixpanelAPI;
import com.telvovia.android.sidebar.AppConfig;
import com.telvovia.android.sidebar.Application;
import com.telvovia.android.sidebar.model.Message;
import com.telvovia.android.sidebar.model.Organization;

import java.util.Map;

import org.json.JSONObject;

public class TrackingHandler {

    private static String TAG = "TrackingHandler";
    /**
     * Created on the first getInstance call and reused afterwards.
     */
    public static TrackingHandler trackingHandler = null;
    MixpanelAPI mixpanel = null;
    /**
     * Only the most recent callId is kept, so for calls with ids A, B, A the second A is tracked
     * again; only back-to-back repeats are dropped.
     */
    String lastCallId = "";

    public TrackingHandler() {
        String token = AppConfig.getInstance().getProperty("MixpanelToken");
        mixpanel = MixpanelAPI.getInstance(Application.getInstance().getApplicationContext(), token);
    }

    public static TrackingHandler getInstance() {
        if (trackingHandler == null) {
            trackingHandler = new TrackingHandler();
        }
        return trackingHandler;
    }

    public void trackEvent(String event, JSONObject property){
        try {
            if (property != null) {
                // The null fallback means events without a callId are never treated as repeats and
                // leave lastCallId unchanged.
                String callId = property.optString("callId", null);
                if (callId != null) {
                    if (callId.equals(lastCallId)) {
                        // Already tracked this event
                        return;
                    }
                    lastCallId = callId;
                }
            }
            Organization userOrg = AppConfig.getInstance().getOrganization();
            if (userOrg != null) {
                if (property == null) {
                    // Created so that organization details are still sent when the caller passed
                    // no properties.
                    property = new JSONObject();
                }
                property.put("userOrgId", userOrg.id);
                String userOrgName = userOrg.name;
                if (userOrgName != null) {
                    property.put("userOrgName", userOrgName);
                }
            }
            // Remove the text field from the tracked properties
            if (property != null) {
                // The caller's own JSONObject is changed here and above, since it is not copied
                // before put and remove.
                property.remove("text");
            }
            mixpanel.track(event, property);
        } catch (Exception e) {
            Log.d(TAG, "exception during trackEvent: " + e.toString());

        }
    }

    public void trackEvent(String event, Map property){
        if (property != null) {
            // Copies the map into a new JSONObject, so an immutable map can still be given
            // organization fields and have text removed.
            JSONObject jsonObject = new JSONObject(property);
            trackEvent(event, jsonObject);
        } else {
            trackEvent(event, (JSONObject) null);
        }
    }

    public void trackUserEvent(String event) {
        if (AppConfig.getInstance().getUser() != null) {
            // ImmutableMap.of throws NullPointerException for a null id, and this call sits
            // outside the try in trackEvent, so it reaches the caller.
            Map<String, String> property = ImmutableMap.of("user", AppConfig.getInstance().getUser().id);
            TrackingHandler.getInstance().trackEvent(event, property);
        }
    }

    public void trackMessageEvent(String event, Message message) {
        if (message != null) {
            Map<String, String> property = ImmutableMap.of("user", message.id);
            TrackingHandler.getInstance().trackEvent(event, property);
        }
    }

    public void trackEvent(String event) {
        trackEvent(event, (JSONObject) null);
    }

    public void trackLogin(String phone) {
        // A null phone throws NullPointerException here, before trackEvent's catch can take it.
        Map<String, String> property = ImmutableMap.of("phone", phone);
        JSONObject jsonObject = new JSONObject(property);
        trackEvent("UserLogin", jsonObject);
    }
}
