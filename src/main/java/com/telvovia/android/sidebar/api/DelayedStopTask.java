/*
 * Runs delayedStop again after the delay, so the socket stops only once no users remain and no
 * requests are pending.
 */
package com.telvovia.android.sidebar.api;

class DelayedStopTask implements Runnable {

    final SyncClient syncClient;

    DelayedStopTask(SyncClient syncClient) {
        this.syncClient = syncClient;
    }

    @Override
    public void run() {
        syncClient.delayedStop();
    }
}
