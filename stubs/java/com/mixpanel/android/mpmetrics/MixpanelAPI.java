package com.mixpanel.android.mpmetrics;

import android.content.Context;
import android.util.Log;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/** Stand-in for the analytics SDK: one instance per token, logging each tracked event. */
public class MixpanelAPI {
    private static final Map<String, MixpanelAPI> instances = new HashMap<>();

    public static synchronized MixpanelAPI getInstance(Context context, String token) {
        MixpanelAPI api = instances.get(token);
        if (api == null) {
            api = new MixpanelAPI();
            instances.put(token, api);
        }
        return api;
    }

    /**
     * Only logs here; Mixpanel's real track queues events and uploads them.
     */
    public void track(String event, JSONObject properties) {
        Log.d("Analytics", event + (properties != null ? " " + properties : ""));
    }
}
