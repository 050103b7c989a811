/*
 * Filter for one message by id. It requests message/show with that id through the single-object
 * hook, passes keeps only the message with a matching id, and equals and hashCode use the id
 * alone.
 */
package com.telvovia.android.sidebar.api.request;

import com.google.common.collect.ImmutableMap;
import com.telvovia.android.sidebar.api.sync.Worker;
import com.telvovia.android.sidebar.model.Message;
import com.telvovia.android.sidebar.model.SidebarObject;

public class FilterMessageShow extends Filter {
    public FilterMessageShow(String messageId)
    {
        this.messageId = messageId;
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
        // A null messageId throws on this call, while a message whose id is null simply does not
        // pass.
        return messageId.equals(message.id);
    }

    @Override
    public void setObjectGetParameters(Worker worker)
    {
        worker.setPath("message/show");
        // ImmutableMap.of rejects a null value, so a null messageId fails here as well.
        worker.setContent(ImmutableMap.of("message", messageId));
    }

    @Override
    public boolean equals(Object obj)
    {
        boolean equal = true;
        if(this != obj)
        {
            if(obj == null || getClass() != obj.getClass())
                return false;
            FilterMessageShow other = (FilterMessageShow)obj;
            equal = com.google.common.base.Objects.equal(messageId, other.messageId);
        }
        return equal;
    }

    @Override
    public int hashCode()
    {
        return com.google.common.base.Objects.hashCode(new Object[] {
                "FilterMessageShow", messageId
        });
    }

    public String messageId;
}
