/*
 * A Volley string request that sends its payload as one form field named data. With a null payload
 * the form carries no fields.
 */
package com.telvovia.android.sidebar.api;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

class FormRequest extends StringRequest {
    final HttpClient client;
    private final String dataStr;

    FormRequest(HttpClient client, int method, String url, Response.Listener<String> listener, Response.ErrorListener errorListener, String dataStr) {
        super(method, url, listener, errorListener);
        this.client = client;
        this.dataStr = dataStr;
    }

    @Override
    protected Map getParams() {
        // Volley encodes this map as the POST body, so the server sees data=<JSON text>.
        Map parameters = new HashMap();
        if (dataStr != null) {
            parameters.put("data", dataStr);
        }
        return parameters;
    }
}
