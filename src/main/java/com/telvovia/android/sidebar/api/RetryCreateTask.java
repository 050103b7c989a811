/*
 * Runnable posted after a retryable create failure that resends the queued object through the same
 * worker, whose create callback then handles the retry's result.
 */
package com.telvovia.android.sidebar.api;

import com.telvovia.android.sidebar.api.sync.Worker;

class RetryCreateTask implements Runnable {

    final CreateCallback createCallback;
    private final Worker worker;

    RetryCreateTask(CreateCallback createCallback, Worker worker) {
        this.createCallback = createCallback;
        this.worker = worker;
    }

    @Override
    public void run() {
        // The queued object is read when the task runs, not when it was posted.
        worker.createNow(createCallback.syncClient.currentQueueObject);
    }
}
