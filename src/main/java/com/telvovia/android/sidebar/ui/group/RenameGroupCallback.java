/*
 * Applies a successful rename to MemberListActivity. It stores the name the user typed, then works
 * out the display title from the group returned by the update and writes it to the header.
 */
package com.telvovia.android.sidebar.ui.group;

import com.telvovia.android.sidebar.AppConfig;
import com.telvovia.android.sidebar.ModelSuccessListener;
import com.telvovia.android.sidebar.model.Group;
import com.telvovia.android.sidebar.model.SidebarObject;

class RenameGroupCallback implements ModelSuccessListener {
    final RenameGroupClickListener renameGroupClickListener;

    private final String newName;

    RenameGroupCallback(RenameGroupClickListener renameGroupClickListener, String newName) {
        this.renameGroupClickListener = renameGroupClickListener;
        this.newName = newName;
    }

    @Override
    public void onSuccess(SidebarObject model) {
        // The model is cast to Group, so a model of another type would throw ClassCastException.
        onSuccess((Group)model);
    }

    public void onSuccess(Group group) {
        // name keeps the typed text, while title comes from displayName of the returned group for
        // the current user, so the two can differ.
        renameGroupClickListener.activity.name = newName;
        renameGroupClickListener.activity.title = group.displayName(AppConfig.getInstance().getUser().id);
        renameGroupClickListener.activity.setHeaderTitle(renameGroupClickListener.activity.title);
    }
}
