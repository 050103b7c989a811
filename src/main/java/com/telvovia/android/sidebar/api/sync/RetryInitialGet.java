/*
 * Delayed retry task for a failed initial get: when run it restarts the owning worker's listener,
 * passing null.
 */
package com.telvovia.android.sidebar.api.sync;

class RetryInitialGet implements Runnable {
    final InitialGetCallback initialGetCallback;

    RetryInitialGet(InitialGetCallback initialGetCallback) {
        this.initialGetCallback = initialGetCallback;
    }

    @Override
    public void run() {
        initialGetCallback.worker.startListener(null);
    }
}
