/*
 * Runnable that detaches one listener from the sync client. It removes the listener from every
 * ListenerDispatcher in holders, then stops each worker whose listener is that exact instance and
 * drops those workers from the list.
 */
package com.telvovia.android.sidebar.api;

import com.telvovia.android.sidebar.api.sync.Worker;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

class RemoveListenerTask implements Runnable {
    @Override
    public void run() {
        Iterator iterator = syncClient.holders.values().iterator();
        ListenerDispatcher dispatcher;
        // The removal sits in the loop's update clause, so it runs for each dispatcher right after
        // next() assigns it.
        for(; iterator.hasNext(); dispatcher.removeListener(listener)) {
            dispatcher = (ListenerDispatcher)iterator.next();
        }

        List stoppedWorkers = new ArrayList();
        Worker worker;
        for(Iterator workerIterator = syncClient.workers.iterator(); workerIterator.hasNext();) {
            worker = (Worker)workerIterator.next();
            if (worker.getListener() == listener) {
                worker.stopListener();
                stoppedWorkers.add(worker);
            }
        }

        syncClient.workers.removeAll(stoppedWorkers);
    }

    private final CollectionListener listener;
    final SyncClient syncClient;

    RemoveListenerTask(SyncClient syncClient, CollectionListener listener)
    {
        this.syncClient = syncClient;
        this.listener = listener;
    }
}
