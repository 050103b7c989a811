/*
 * Runnable that starts the socket connection only while the client is marked starting and not yet
 * running, so a run after the socket is up does nothing.
 */
package com.telvovia.android.sidebar.api;

class SocketStartTask implements Runnable {
    @Override
    public void run()
    {
        if (!syncClient.socketRunning && syncClient.socketStarting) {
            syncClient.startSocketConnection();
        }
    }

    final SyncClient syncClient;

    SocketStartTask(SyncClient syncClient)  {
        this.syncClient = syncClient;
    }
}
