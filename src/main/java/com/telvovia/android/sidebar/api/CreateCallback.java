package com.telvovia.android.sidebar.api;

import com.telvovia.android.sidebar.api.sync.Worker;
import com.telvovia.android.sidebar.model.MessageStatus;
import com.telvovia.android.sidebar.model.SidebarObject;

class CreateCallback implements ObjectCallback {

    final SyncClient syncClient;
    private final Worker worker;

    CreateCallback(SyncClient syncClient, Worker worker) {
        this.syncClient = syncClient;
        this.worker = worker;
    }

    @Override
    public void onSuccess(SidebarObject object) {

        // A null result still ends this queued object so the queue does not stall.
        if (object == null) {

            // no object returned: finish with the current queued object
            syncClient.createQueueFinish();
            syncClient.activeQueueCount--;

        } else {
            // the object has been created, delete local files
            syncClient.deleteTempFile(object);

            object.operationStatus = MessageStatus.COMPLETED;

            // pass the created object on, keyed by the queued object's local id
            syncClient.passOnQueuedCreate(object, syncClient.currentQueueObject.id);

            // this removes the object and starts the next create
            syncClient.createQueueFinish();

            // After createQueueFinish, so the queue counts as active while the finished object is
            // removed.
            syncClient.activeQueueCount--;
        }
    }

    @Override
    public void onFailure(ApiError error) {

        // Retryable errors keep the same current object, blocking the queue until it succeeds or
        // fails for good.
        if (error.needRetry()) {

            // leave the queued object in the queue and tell the workers it can't be sent yet
            syncClient.currentQueueObject.operationStatus = MessageStatus.ENCOUNTERED_FAILURE;
            syncClient.passOnQueuedUpdate(syncClient.currentQueueObject);

            // retry after a delay
            syncClient.delayHandler.postDelayed(
                    new RetryCreateTask(this, worker), SyncClient.CREATE_QUEUE_RETRY_DELAY);

        } else {

            // no retry: mark the object failed and drop it from the queue
            syncClient.currentQueueObject.operationStatus = MessageStatus.FAILED;
            syncClient.passOnQueuedUpdate(syncClient.currentQueueObject);
            syncClient.createQueueFinish();
            syncClient.activeQueueCount--;
        }
    }
}
