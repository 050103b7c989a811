/*
 * Base class describing a query for the sync layer. Each subclass names the object class it holds
 * and may override hooks for Worker path and content, client-side matching, cache naming and
 * saving, dynamic updates, page count and a paging start point. By default every object passes and
 * is saved, and dynamic update is off.
 */
package com.telvovia.android.sidebar.api.request;

import android.util.Base64;
import android.util.Log;

import com.telvovia.android.sidebar.api.sync.Worker;
import com.telvovia.android.sidebar.model.SidebarObject;

import java.util.Collection;

import org.json.JSONObject;

public abstract class Filter {

    private static final String TAG = "Filter";

    public boolean passes(SidebarObject object)
    {
        return true;
    }

    public void setObjectGetParameters(Worker worker)
    {
    }

    public void setObjectsGetParameters(Worker worker)
    {
        Log.e("Filter", "setObjectsGetParameters not overridden");
    }

    public abstract Class getSidebarObjectClass();

    public boolean needsCacheSave(SidebarObject object)
    {
        return true;
    }

    public boolean doesDynamicUpdate()
    {
        return false;
    }

    protected String makeCacheName(String prefix, String key)
    {
        // Appends the URL-safe Base64 of the key's default-charset bytes; a null key throws
        // NullPointerException.
        return prefix + Base64.encodeToString(key.getBytes(), Base64.URL_SAFE);
    }

    public JSONObject getCollection()
    {
        Log.e("Filter", "getCollection not overridden");
        return null;
    }

    public int getCount()
    {
        return 0;
    }

    public JSONObject getFrom(Collection collection)
    {
        return null;
    }

    public String getCacheName()
    {
        Log.e("Filter", "getCacheName not overridden");
        return null;
    }


}
