package com.telvovia.android.sidebar.api;

/**
 *
 * Receives a callback if the operation succeeds or fails
 */
public interface NoResultCallback extends FailureListener {

    /**
     * Called upon receiving a successful no result response to a Sidebar API.
     */
    public void onSuccess();
}
