/*
 * Holds one admin boolean, false unless passed to the constructor.
 */
package com.telvovia.android.sidebar.model;

public class AdminFlag {
    public boolean admin;

    public AdminFlag() {}
    public AdminFlag(boolean admin) {
        this.admin = admin;
    }
}
