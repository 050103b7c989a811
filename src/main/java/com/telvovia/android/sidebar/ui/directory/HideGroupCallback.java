/*
 * Success listener handed to the hide-group update; its onSuccess takes no action on the returned
 * object, so nothing in the list is refreshed from here.
 */
package com.telvovia.android.sidebar.ui.directory;

import com.telvovia.android.sidebar.ModelSuccessListener;
import com.telvovia.android.sidebar.model.SidebarObject;

class HideGroupCallback implements ModelSuccessListener<SidebarObject> {

    final GroupMenuClickListener menuListener;

    HideGroupCallback(GroupMenuClickListener menuListener) {
        this.menuListener = menuListener;
    }

    @Override
    public void onSuccess(SidebarObject object) {
    }
}
