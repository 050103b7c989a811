/*
 * Receives the single object a successful get, create or update returns.
 */
package com.telvovia.android.sidebar;

import com.telvovia.android.sidebar.model.SidebarObject;

public interface ModelSuccessListener<T extends SidebarObject> {
    void onSuccess(T object);
}
