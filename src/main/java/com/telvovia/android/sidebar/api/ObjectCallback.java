package com.telvovia.android.sidebar.api;

import com.telvovia.android.sidebar.model.SidebarObject;

/**
 *
 * Receives a callback upon successful or failed receipt of a SidebarObject.
 */
public interface ObjectCallback<T extends SidebarObject> extends FailureListener {
    /**
     * Called upon receiving a successful response to a Sidebar API.
     * @param object The new SidebarObject instance.
     */
    public void onSuccess(T object);
}
