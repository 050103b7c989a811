package com.telvovia.android.sidebar.ui.message;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.telvovia.android.sidebar.R;
import com.telvovia.android.sidebar.model.Message;
import com.telvovia.android.sidebar.ui.BaseHeaderActivity;

// MessageListItem for brief their task messages:
// 0. Their name
// 1. Text (optional)
// 2. Date
// 3. Auto-fill-space checkbox with real checkbox and out-of button when tapped
// 4. Image (optional, one only)

public class BriefTheirTaskListItem extends MessageListItem{

    public BriefTheirTaskListItem(Context context) {
        super(context);
    }

    public BriefTheirTaskListItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BriefTheirTaskListItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Binds one brief task message from their side; super.bind runs first so every fill helper
     * sees the current message.
     */
    @Override
    public void bind(BaseHeaderActivity activity, ListView listView, ArrayAdapter adapter, Message _message, MessageListSupplier supplier){
        super.bind(activity, listView, adapter, _message, supplier);

        // Convert where everything goes in the views
        fillText(R.id.message_brief_their_task_list_item_text);
        fillDateShort(R.id.message_brief_their_task_list_item_date);
        // Name is filled after the date here, unlike the numbered layout list; each fill targets
        // its own view, so the order only matters if views overlap.
        fillName(R.id.message_brief_their_task_list_item_name);
        fillTask(R.id.message_brief_their_task_list_item_bar, R.id.message_brief_their_task_list_item_button, R.id.message_brief_their_task_list_item_out_of, false, "all tasks");
        fillImages(R.id.message_brief_their_task_list_item_image);

        // Passes the same "all tasks" label as fillTask above.
        taskDetailOnTap("all tasks");
    }
}
