/*
 * Groups integer status codes, from FAILED at -1 and RECEIVED at 0 up to OTHER at 400.
 */
package com.telvovia.android.sidebar.model;

public class MessageStatus {

    public static int RECEIVED = 0;
    public static int STARTED = 1;
    public static int ENCOUNTERED_FAILURE = 100;
    public static int FAILED = -1;
    public static int COMPLETED = 200;
    public static int READ = 300;
    public static int OTHER = 400;
}
