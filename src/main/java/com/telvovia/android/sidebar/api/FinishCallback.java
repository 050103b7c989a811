package com.telvovia.android.sidebar.api;

/**
 * Both arguments are passed on finish; error may be null when nothing went wrong.
 */
public abstract interface FinishCallback {

    /**
     * onFinish
     * @param data the result passed on finish.
     * @param error the error, if any.
     */
    public void onFinish(Object data, ApiError error);

}
