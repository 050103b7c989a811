package com.telvovia.android.sidebar.ui.message;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.telvovia.android.sidebar.R;
import com.telvovia.android.sidebar.model.Message;
import com.telvovia.android.sidebar.ui.BaseHeaderActivity;

// MessageListItem for full our task messages:
// 0. Day Divider
// 1. Text
// 2. Date
// 3. Small avatar
// 4. Our name
// 5. Auto-fill-space checkbox with real checkbox and out-of button when tapped
// 6. For person
// 7. Image (optional, one only)
// 8. Cover-image

public class FullOurTaskListItem extends MessageListItem {


    /**
     * Binds a full task message from our side.
     */
    public FullOurTaskListItem(Context context) {
        super(context);
    }

    public FullOurTaskListItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FullOurTaskListItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void bind(BaseHeaderActivity activity, ListView listView, ArrayAdapter adapter, Message _message, MessageListSupplier supplier){
        // super.bind must run first so the fill helpers act on this message.
        super.bind(activity, listView, adapter, _message, supplier);

        // Convert where everything goes in the views
        fillDivider(R.id.message_full_our_task_list_item_divider, R.id.message_full_our_task_list_item_divider_date);
        fillText(R.id.message_full_our_task_list_item_text);
        fillDateShort(R.id.message_full_our_task_list_item_date);
        fillAvatar(R.id.message_full_our_task_list_item_icon);
        fillName(R.id.message_full_our_task_list_item_name);
        // Uses the "conversation" label, unlike brief items which use "all tasks"; taskDetailOnTap
        // below uses the same label.
        fillTask(R.id.message_full_our_task_list_item_task_bar, R.id.message_full_our_task_list_item_button, R.id.message_full_our_task_list_item_out_of, false, "conversation");
        fillFor(R.id.message_full_our_task_list_item_for_person);
        fillImages(R.id.message_full_our_task_list_item_image);
        // Only the "our" variants fill a cover image.
        fillCover(R.id.message_full_our_task_list_item_cover);

        // Passes the same "conversation" label as fillTask above.
        taskDetailOnTap("conversation");

    }
}
