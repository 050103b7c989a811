package com.telvovia.android.sidebar.api;

import java.util.List;

/**
 *
 * Receives a callback with a list of objects upon a successful or failed
 * request to a Sidebar API.
 */
public interface ListCallback<T> extends FailureListener {

    /**
     * Called upon receiving a successful response to a Sidebar API.
     *
     * @param list The resulting list of SidebarObjects.
     */
    public void onSuccess(List<T> list);
}
