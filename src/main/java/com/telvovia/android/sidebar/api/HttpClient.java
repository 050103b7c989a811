/*
 * Sends API calls to the server through a Volley queue and parses the replies. insecureAPI tags
 * each call with a random call id and wraps the api name, id and content into a one-element JSON
 * array. It posts that array as a form field. On a reply, ResponseListener hands the text to
 * parseResponse, which feeds ParseCallback; transport failures go to ErrorListener. Both routes
 * end in the caller's ApiCallback. The queue and an image loader backed by a bitmap cache are
 * built per client and shared by all its requests.
 */
package com.telvovia.android.sidebar.api;

import android.content.Context;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.telvovia.android.sidebar.AppConfig;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpClient {
    private static final String TAG = "SidebarHttpClient";
    private static final int HTTP_TIMEOUT = 5000; // milliseconds

    private String url;
    private RequestQueue requestQueue;
    private ImageLoader imageLoader;

    /**
     * Uses the URL from the app config; the other constructor takes an explicit base URL.
     */
    public HttpClient(Context context) {
        url = AppConfig.getInstance().getHttpUrl();
        requestQueue = Volley.newRequestQueue(context);
        imageLoader = new ImageLoader(requestQueue, new BitmapCache());
    }

    public HttpClient(Context context, String baseUrl) {
        url = baseUrl;
        requestQueue = Volley.newRequestQueue(context);
        imageLoader = new ImageLoader(requestQueue, new BitmapCache());
    }

    public ImageLoader getImageLoader() {
        return imageLoader;
    }

    /**
     * insecure api without need access token
     */
    public String insecureAPI(String api, Map content, ApiCallback callback) {
        String callId = UUID.randomUUID().toString();
        String dataStr = dataString(content, callId, api);
        StringRequest request = buildRequest(callId, dataStr, url, callback);
        requestQueue.add(request);
        return callId;
    }

    /**
     * Example: api "ping", id X and null content give [{"api":"ping","callId":X,"content":{}}],
     * with key order set by HashMap; a null id omits callId. A serialization error returns an
     * empty string.
     */
    public static String dataString(Map content, String callId, String api) {
        Map data = new HashMap();
        data.put("api", api);
        if (callId != null) {
            data.put("callId", callId);
        }
        if (content == null) {
            content = new HashMap();
        }
        data.put("content", content);
        String ret = "";
        ObjectMapper mapper = new ObjectMapper();
        try {
            ret = mapper.writeValueAsString(com.google.common.collect.ImmutableList.of(data));
        } catch (JsonProcessingException e) {
            Log.e(TAG, "dataString JSON error", e);
        }
        return ret;
    }

    /**
     * Each request times out after 5000 ms with zero retries and a backoff multiplier of 1, so a
     * single timeout goes straight to ErrorListener.
     */
    private StringRequest buildRequest(final String callId, final String dataStr, String url, ApiCallback callback) {
        Log.d(TAG, "request: " + dataStr);
        // The body goes out as the form field "data".
        StringRequest request = new FormRequest(this, Request.Method.POST, url, new ResponseListener(this, callId, callback, dataStr), new ErrorListener(this, callback), dataStr);

        // Adding request to request queue
        request.setRetryPolicy(new DefaultRetryPolicy(HTTP_TIMEOUT, 0, 1f));
        return request;
    }

    /**
     * Missing fields leave success false and result and error null, as does unparseable text; the
     * callback still runs, so such replies reach ParseCallback's failure path.
     */
    public static void parseResponse(String response, String callId, ParsedCallback parsedCallback) {
        JSONObject error = null;
        boolean success = false;
        Object result =  null;

        try {
            JSONObject respObj = new JSONObject(response);

            // If the result is wrapped under the call id, unwrap it
            // otherwise use the response as is
            if (!respObj.isNull(callId)) {
                respObj = respObj.getJSONObject(callId);
            }

            // An object result is preferred, and an array is tried only when none is there; any
            // other type leaves result null.
            result = respObj.optJSONObject("result");
            if (result == null) {
                result = respObj.optJSONArray("result");
            }

            // A reply without a success flag counts as a failure.
            success = respObj.optBoolean("success", false);
            error = respObj.optJSONObject("error");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (parsedCallback != null) {
            parsedCallback.onParsed(success, result, error);
        }
    }
}
