/*
 * Filter for the receipts of one message. passes keeps receipts whose message field equals the id.
 * Dynamic updates watch the receipt collection filtered by that message, and the cache name is
 * derived from the id. needsCacheSave also consults the user held by AppConfig.
 */
package com.telvovia.android.sidebar.api.request;

import com.google.common.collect.ImmutableMap;
import com.telvovia.android.sidebar.AppConfig;
import com.telvovia.android.sidebar.model.Receipt;
import com.telvovia.android.sidebar.model.SidebarObject;

import org.json.JSONObject;

public class FilterMessageReceipt extends Filter {
    public FilterMessageReceipt(String message)
    {
        this.message = message;
    }

    @Override
    public Class getSidebarObjectClass()
    {
        return Receipt.class;
    }

    @Override
    public boolean passes(SidebarObject object)
    {
        return passes((Receipt)object);
    }

    public boolean passes(Receipt receipt)
    {
        // The filter's message id is the receiver, so a null id throws, while a receipt with a
        // null message just fails.
        return message.equals(receipt.message);
    }

    @Override
    public boolean needsCacheSave(SidebarObject object)
    {
        return needsCacheSave((Receipt)object);
    }

    public boolean needsCacheSave(Receipt receipt)
    {
        // receipt.user.id and the AppConfig user are read only when the action is ACTION_READ,
        // since || stops at the first true operand.
        boolean save;
        // The current user's own read receipts are not cached; all other receipts are.
        if(receipt.action != Receipt.ACTION_READ || !receipt.user.id.equals(AppConfig.getInstance().getUser().id))
            save = true;
        else
            save = false;
        return save;
    }

    @Override
    public boolean doesDynamicUpdate()
    {
        return true;
    }

    @Override
    public JSONObject getCollection()
    {
        return new JSONObject(ImmutableMap.of("type", "receipt", "filter", new JSONObject(ImmutableMap.of("message", message))));
    }

    @Override
    public String getCacheName()
    {
        // Example: message m7 gives MessageReceipt_ plus the URL-safe Base64 of m7.
        return makeCacheName("MessageReceipt_", message);
    }

    @Override
    public boolean equals(Object obj)
    {
        boolean equal = true;
        if(this != obj)
        {
            if(obj == null || getClass() != obj.getClass())
                return false;
            FilterMessageReceipt other = (FilterMessageReceipt)obj;
            equal = com.google.common.base.Objects.equal(message, other.message);
        }
        return equal;
    }

    @Override
    public int hashCode()
    {
        return com.google.common.base.Objects.hashCode(new Object[] {
                "FilterMessageReceipt", message
        });
    }

    public String message;
}
