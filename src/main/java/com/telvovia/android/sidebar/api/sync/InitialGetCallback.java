/*
 * Handles the result of a Worker's initial list fetch. On success it reports the server up, clears
 * worker.callback, and hands the models to listenFromInitialGet. On failure, while the worker has
 * a filter, it pauses the listener and, for retryable errors, schedules a RetryInitialGet on the
 * client's delay handler.
 */
package com.telvovia.android.sidebar.api.sync;

import com.telvovia.android.sidebar.api.ApiError;
import com.telvovia.android.sidebar.api.ListCallback;

import java.util.List;

class InitialGetCallback implements ListCallback {
    final Worker worker;

    InitialGetCallback(Worker worker) {
        this.worker = worker;
    }

    @Override
    public void onSuccess(List models) {
        worker.reportServerUp();
        worker.callback = null;

        worker.listenFromInitialGet(models);
    }

    @Override
    public void onFailure(ApiError error) {
        // A null filter skips both the pause and the retry, so the failure is dropped.
        if (worker.filter != null) {
            worker.pauseListener(error);

            if (error.needRetry()) {
                // After some time elapses, retry pulling the initial set.
                worker.client.getDelayHandler().postDelayed(
                        new RetryInitialGet(this),
                        Worker.INITIAL_GET_RETRY_DELAY);
            }
        }
    }
}
