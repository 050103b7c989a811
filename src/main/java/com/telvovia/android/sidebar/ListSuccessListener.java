/*
 * Receives the list that a successful list request returns.
 */
package com.telvovia.android.sidebar;

import java.util.List;

public interface ListSuccessListener<T> {
    void onSuccess(List<T> list);
}
