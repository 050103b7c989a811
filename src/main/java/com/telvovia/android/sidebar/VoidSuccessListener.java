/*
 * Used for deletes, whose success carries no result.
 */
package com.telvovia.android.sidebar;

public interface VoidSuccessListener {
    void onSuccess();
}
