package com.telvovia.android.sidebar.ui;

/**
 * Links an object id to the row currently showing it, or to null when no row does.
 */
public class ViewRecord {
    final ItemAdapter adapter;
    public String id;
    public RelativeLayoutWithNotify view;

    public ViewRecord(ItemAdapter adapter) {
        this.adapter = adapter;
    }
}
