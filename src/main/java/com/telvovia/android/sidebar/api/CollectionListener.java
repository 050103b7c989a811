package com.telvovia.android.sidebar.api;

import java.util.List;

/**
 * Listener interface
 */
public interface CollectionListener<T> {

    /**
     * Called when an object in the collection was created
     *
     * @param inserted All objects newly inserted during a batch update.
     */
    void onCreate(List<T> inserted);

    /**
     * Called when an object in the collection was received containing changes
     * to its fields.
     *
     * @param updated All objects that have updated data in a batch update.
     */
    void onUpdate(List<T> updated);

    /**
     * Called when an object in this local collection was deleted on the server
     *
     * @param deleted All objects removed during a batch update.
     */
    void onDelete(List<T> deleted);

    /**
     * Called when an object in this local collection had its id changed from
     * when it first created it in order to reflect the real object id returned
     * by the server.
     * @param object The object that had its id changed.
     * @param oldId the old "pseudo id"
     */
    void onIdChange(T object, String oldId);

    /**
     * Called when the server request status changes
     *
     * @param success Whether the server answered the request successfully
     * @param error The error from loading data from the server, if any
     */
    void onServer(boolean success, ApiError error);


    /**
     * Called when the load state changes
     *
     * @param loadState The loading state of data
     */
    void onLoadState(LoadState loadState);
}
