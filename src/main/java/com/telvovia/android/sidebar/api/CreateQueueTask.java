/*
 * Runnable that appends one object to the sync client's create queue, saves the queue under the
 * name "create", reports the object through passOnQueuedCreate, then calls createQueueInitiate.
 */
package com.telvovia.android.sidebar.api;

import com.telvovia.android.sidebar.model.SidebarObject;

class CreateQueueTask implements Runnable {
    @Override
    public void run()
    {
        syncClient.createQueue.add(object);
        // The save follows the add, so the stored copy already includes the new object.
        syncClient.cache.saveQueue(syncClient.createQueue, "create");
        syncClient.passOnQueuedCreate(object, null);
        syncClient.createQueueInitiate();
    }

    private final SidebarObject object;
    final SyncClient syncClient;

    CreateQueueTask(SyncClient syncClient, SidebarObject object)
    {
        this.syncClient = syncClient;
        this.object = object;
    }
}
