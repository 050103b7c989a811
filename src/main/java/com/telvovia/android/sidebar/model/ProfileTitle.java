/*
 * Holds one profile title, null unless given to the constructor.
 */
package com.telvovia.android.sidebar.model;

public class ProfileTitle {
    public String title;

    public ProfileTitle() {}
    public ProfileTitle(String title) {
        this.title = title;
    }
}
