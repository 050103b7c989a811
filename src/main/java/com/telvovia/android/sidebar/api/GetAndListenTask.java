/*
 * Runnable that attaches a CollectionListener for a filter. When holders already has a
 * ListenerDispatcher under an equal filter, the listener and initial list join that dispatcher.
 * Otherwise a new Worker is made for the filter, put first in the worker list and started with the
 * initial list.
 */
package com.telvovia.android.sidebar.api;

import android.util.Log;

import com.telvovia.android.sidebar.api.request.Filter;
import com.telvovia.android.sidebar.api.sync.Worker;

import java.util.List;

class GetAndListenTask implements Runnable {
    @Override
    public void run() {
        // The lookup uses Filter equals and hashCode, so equal filters share one dispatcher.
        ListenerDispatcher dispatcher = (ListenerDispatcher)syncClient.holders.get(filter);
        if (dispatcher != null) {
            Log.d(SyncClient.TAG, "getAndListen via holder");
            dispatcher.addListener(listener, initialList);
        } else {
            Log.d(SyncClient.TAG, "getAndListen directly");
            Worker worker = Worker.makeWorker(filter, syncClient, listener);
            syncClient.workers.add(0, worker);
            worker.startListener(initialList);
        }
    }

    private final Filter filter;
    private final CollectionListener listener;
    private final List initialList;
    final SyncClient syncClient;

    GetAndListenTask(SyncClient syncClient, Filter filter, CollectionListener listener, List initialList)
    {
        this.syncClient = syncClient;
        this.filter = filter;
        this.listener = listener;
        this.initialList = initialList;
    }
}
