/*
 * Runnable wrapper whose run calls createQueueInitiate on the SyncClient it was constructed with.
 */
package com.telvovia.android.sidebar.api;

class CreateQueueInitiateTask implements Runnable {
    @Override
    public void run() {
        syncClient.createQueueInitiate();
    }

    final SyncClient syncClient;

    CreateQueueInitiateTask(SyncClient syncClient) {
        this.syncClient = syncClient;
    }
}
