/*
 * Single-method callback that is handed an ApiError; each implementation decides how to react.
 */
package com.telvovia.android.sidebar.api;

public interface FailureListener {
    void onFailure(ApiError error);
}
