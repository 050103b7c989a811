/*
 * Callbacks TokenInputView raises on remeasure, token deletion and input deletion.
 */
package com.telvovia.android.sidebar.ui.group;

public interface TokenInputListener {
    void onLayoutChanged();
    void onObjectDeleted(Object object);
    void onInputDelete();
}
