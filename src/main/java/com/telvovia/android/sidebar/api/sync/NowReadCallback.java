/*
 * Finishes a socket read sent by Worker.doNowWork: it takes the worker out of the client's
 * in-progress tracking, passes value and error to the worker, then releases the pending
 * idle-request count.
 */
package com.telvovia.android.sidebar.api.sync;

import com.telvovia.android.sidebar.api.ApiError;
import com.telvovia.android.sidebar.api.FinishCallback;
import com.telvovia.android.sidebar.api.SyncClient;

class NowReadCallback implements FinishCallback {
    final   Worker      worker;

    NowReadCallback(Worker worker) {
        this.worker = worker;
    }

    @Override
    public void onFinish(Object value, ApiError error) {
        this.worker.client.outOfProgressWorker(this.worker);

        this.worker.handleNowServerResponse(value, error);

        SyncClient.decIdlerRequests();
    }
}
