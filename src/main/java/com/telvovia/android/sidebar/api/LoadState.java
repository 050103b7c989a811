package com.telvovia.android.sidebar.api;

/**
 * State of local collection data
 * LOADING -> LOADED -> FULLY_LOADED
 */
public enum LoadState {
    /**
     * This collection has no data yet
     */
    LOADING,

    /**
     * This collection has partial data; we're fetching more from the server
     */
    LOADED,

    /**
     * This collection has all of the initial data it's going to get
     */
    FULLY_LOADED;
}
