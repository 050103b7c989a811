/*
 * Receives the outcome of an API call: a result, or an ApiError.
 */
package com.telvovia.android.sidebar.api;

public interface ApiCallback {
    void onFinish(Object result, ApiError error);
}
