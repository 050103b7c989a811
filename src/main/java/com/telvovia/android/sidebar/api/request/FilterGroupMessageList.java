/*
 * Filter for messages either in one group or of one type, limited to a count. Each constructor
 * sets one selector: a group id with type -1, or a type with a null group. That choice drives
 * client-side matching, the collection JSON for dynamic updates and the cache name. getFrom turns
 * messages already held into an atOrAfter start time.
 */
package com.telvovia.android.sidebar.api.request;

import android.util.Log;

import com.telvovia.android.sidebar.model.Message;
import com.telvovia.android.sidebar.model.SidebarObject;

import java.util.Collection;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class FilterGroupMessageList extends Filter {
    public FilterGroupMessageList(String group, int count)
    {
        // -1 marks type as unused; getCollection checks for it before adding a type.
        type = -1;
        this.group = group;
        this.count = count;
    }

    public FilterGroupMessageList(int type, int count)
    {
        group = null;
        this.type = type;
        this.count = count;
    }

    @Override
    public Class getSidebarObjectClass()
    {
        return Message.class;
    }

    @Override
    public boolean passes(SidebarObject object)
    {
        return passes((Message)object);
    }

    public boolean passes(Message message)
    {
        // With a group set, matching is by group id alone and type is ignored, and a message whose
        // group is null throws.
        return group == null?  message.type == type: message.group.equals(group);
    }

    @Override
    public boolean doesDynamicUpdate()
    {
        return true;
    }

    @Override
    public JSONObject getCollection()
    {
        JSONObject collection = new JSONObject();
        try
        {
            collection.put("type", "message");
            JSONObject filter = new JSONObject();
            // Only the active selector goes into the filter object, so a group filter sends no
            // type.
            if(group != null)
                filter.put("group", group);
            if(type != -1)
                filter.put("type", type);
            collection.put("filter", filter);
        }
        catch(JSONException jsonexception)
        {
            Log.e("FilterGroupMessageList", "unable to make JSON object", jsonexception);
        }
        return collection;
    }

    @Override
    public int getCount()
    {
        return count;
    }

    @Override
    public JSONObject getFrom(Collection collection)
    {
        // Starts above every real timestamp so any message lowers it; for example, times 50 and 30
        // give 30.
        long oldest = Long.MAX_VALUE;
        for(Iterator iterator = collection.iterator(); iterator.hasNext();)
        {
            Message message = (Message)iterator.next();
            if(message.createdAt < oldest)
                oldest = message.createdAt;
        }

        JSONObject from;
        try
        {
            from = new JSONObject();
            // An empty collection leaves the sentinel in place, and it is sent as atOrAfter 0
            // instead.
            if(oldest == Long.MAX_VALUE)
                oldest = 0L;
            from.put("atOrAfter", oldest);
        }
        catch(JSONException jsonexception)
        {
            Log.e("FilterGroupMessageList", "invalid JSON in getFrom", jsonexception);
            from = null;
        }
        return from;
    }

    @Override
    public String getCacheName()
    {
        String cacheName;
        if(group != null) {
            cacheName = makeCacheName("GroupMessageList_", group);
        }
        else {
            // Type-only filters prefix the type with t, so type 3 keys on "t3"; a group literally
            // named t3 would encode to the same name.
            cacheName = makeCacheName("GroupMessageList_", "t" + type);
        }
        return cacheName;
    }

    @Override
    public boolean equals(Object obj)
    {
        boolean equal = true;
        if(this != obj)
        {
            if(obj == null || getClass() != obj.getClass())
                return false;
            FilterGroupMessageList other = (FilterGroupMessageList)obj;
            // Equality compares group, type and count, so type-only filters of different types
            // differ.
            if(!com.google.common.base.Objects.equal(group, other.group) || type != other.type || !com.google.common.base.Objects.equal(Integer.valueOf(count), Integer.valueOf(other.count)))
                equal = false;
        }
        return equal;
    }

    @Override
    public int hashCode()
    {
        return com.google.common.base.Objects.hashCode(new Object[] {
                "FilterGroupMessageList", group, Integer.valueOf(type), Integer.valueOf(count)
        });
    }

    public String group;
    public int type;
    public int count;

    public static final String TAG = "FilterGroupMessageList";
}
