package com.telvovia.android.sidebar.ui.message;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.telvovia.android.sidebar.R;
import com.telvovia.android.sidebar.model.Message;
import com.telvovia.android.sidebar.ui.BaseHeaderActivity;

// MessageListItem for brief our task messages:
// 0. Text (optional)
// 1. Date
// 2. Auto-fill-space checkbox with real checkbox and out-of button when tapped
// 3. For person
// 4. Image (optional, one only)

public class BriefOurTaskListItem extends MessageListItem{
    public BriefOurTaskListItem(Context context) {
        super(context);
    }

    public BriefOurTaskListItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BriefOurTaskListItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Binds one brief task message from our side; super.bind must run first so the fill helpers
     * below act on the new message.
     */
    @Override
    public void bind(BaseHeaderActivity activity, ListView listView, ArrayAdapter adapter, Message _message, MessageListSupplier supplier){
        super.bind(activity, listView, adapter, _message, supplier);

        // Convert where everything goes in the views
        fillText(R.id.message_brief_our_task_list_item_text);
        fillDateShort(R.id.message_brief_our_task_list_item_date);
        // The false flag and the "all tasks" label are passed unchanged to fillTask; the label
        // matches the one given to taskDetailOnTap.
        fillTask(R.id.message_brief_our_task_list_item_bar, R.id.message_brief_our_task_list_item_button, R.id.message_brief_our_task_list_item_out_of, false, "all tasks");
        fillFor(R.id.message_brief_our_task_list_item_for_person);
        fillImages(R.id.message_brief_our_task_list_item_image);

        // Uses the same "all tasks" label as fillTask so both paths carry one context string.
        taskDetailOnTap("all tasks");
    }
}
