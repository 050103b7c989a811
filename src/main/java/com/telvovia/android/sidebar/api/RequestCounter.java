/*
 * Up/down counter; isIdleNow is true only at exactly zero, so a surplus decrement reads as busy.
 */
package com.telvovia.android.sidebar.api;

public class RequestCounter {
    public boolean isIdleNow() {
        return requestCount == 0;
    }

    public void incRequests() {
        requestCount++;
    }

    public void decRequests() {
        requestCount--;
    }

    int requestCount;

    public RequestCounter() {
        requestCount = 0;
    }
}
