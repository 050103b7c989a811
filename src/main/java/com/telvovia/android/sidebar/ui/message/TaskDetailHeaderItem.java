/*
 * List row view for the task detail header. After the base class binds the row to its message,
 * each sub-view of the header layout is filled from that message: text, short relative date,
 * avatar, sender name, task bar with its button and out-of count, the person the task is for, and
 * images. The three constructors only pass through to the base view, so the row can be built from
 * code or inflated from XML with or without a style.
 */
package com.telvovia.android.sidebar.ui.message;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.telvovia.android.sidebar.R;
import com.telvovia.android.sidebar.model.Message;
import com.telvovia.android.sidebar.ui.BaseHeaderActivity;

public class TaskDetailHeaderItem extends MessageListItem {

    public TaskDetailHeaderItem(Context context) {
        super(context);
    }

    public TaskDetailHeaderItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TaskDetailHeaderItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void bind(
        BaseHeaderActivity activity, ListView list, ArrayAdapter adapter, Message message,
        MessageListSupplier supplier)
    {
        // The fill helpers receive only view ids, so the base bind runs first to supply the
        // message they draw from.
        super.bind(activity, list, adapter, message, supplier);

        fillText(R.id.message_task_detail_header_item_text);
        fillDateShortAgo(R.id.message_task_detail_header_item_date);
        fillAvatar(R.id.message_task_detail_header_item_icon);
        fillName(R.id.message_task_detail_header_item_name);
        fillTask(
            R.id.message_task_detail_header_item_task_bar,
            R.id.message_task_detail_header_item_button,
            R.id.message_task_detail_header_item_out_of, false, "task detail");
        fillFor(R.id.message_task_detail_header_item_for_person);
        fillImages(R.id.message_task_detail_header_item_image);
    }

}
