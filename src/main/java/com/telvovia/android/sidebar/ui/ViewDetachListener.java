/*
 * Callback taking the id of the object whose row was detached; ItemAdapter implements it.
 */
package com.telvovia.android.sidebar.ui;

public interface ViewDetachListener {
    public void viewDetached(String id);
}
