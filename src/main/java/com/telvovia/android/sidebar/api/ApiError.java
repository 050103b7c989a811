/*
 * Carries an API failure as a numeric code plus message, built from a server error object, from an
 * HTTP status and text, or from an exception. needRetry lets callers tell failures worth repeating
 * from explicit server refusals.
 */
package com.telvovia.android.sidebar.api;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import com.telvovia.android.sidebar.model.SidebarObject;

public class ApiError extends SidebarObject {
	private static String TAG = "SidebarError";
	
	public static int UN_KNOWN = 0;
	public static int OPERATION_UN_SUCCESS = 1;
	public static int MISSING_AUTH_ID = 10;
	public static int MISSING_AUTH_TOKEN = 11;

	public int type;
	public int code;
	public List buttons;
	public List links;
	public String message;
	

	/**
	 * A null object gives code UN_KNOWN (0) with a fixed message.
	 */
	public ApiError(JSONObject data) {
		if (data != null) {
			type = data.optInt("type");
			// A missing auth id or token keeps its kind, so the alert offers a re-login; any other
			// server error is an explicit failure.
			code = type == MISSING_AUTH_ID || type == MISSING_AUTH_TOKEN ? type : OPERATION_UN_SUCCESS;
			message = data.optString("message");
		} else {
			code = UN_KNOWN;
			message = "no error object";
		}
	}

	public ApiError(int code, String message) {
		this.code = code;
		this.message = message;
	}

	/**
	 * The code keeps its default 0, equal to UN_KNOWN, so needRetry returns true.
	 */
	public ApiError(JSONException e) {
		message = e.toString();
	}

	/**
	 * As with the JSON exception form, the code stays 0 and needRetry returns true.
	 */
	public ApiError(Exception e) {
		message = e.toString();
	}
	
	/**
	 * A server error object always yields code 1, 10 or 11 and so false here; an HTTP status such
	 * as 500 from ErrorListener, or 0, gives true.
	 */
	public boolean needRetry() {
		return code != OPERATION_UN_SUCCESS && code != MISSING_AUTH_TOKEN && code != MISSING_AUTH_ID;
	}
}
