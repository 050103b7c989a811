/*
 * Fills one conversation row for a plain message from the current user. After the base bind, each
 * fill helper gets only view ids from this layout, so it works from the state super.bind stores.
 * The row adds a cover view that FullTheirMessageListItem does not have, and it ends by wiring the
 * convert-to-task controls, which task rows replace with a task-detail tap.
 */
package com.telvovia.android.sidebar.ui.message;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.telvovia.android.sidebar.R;
import com.telvovia.android.sidebar.model.Message;
import com.telvovia.android.sidebar.ui.BaseHeaderActivity;

// MessageListItem for full our text messages:
// 0. Day Divider
// 1. Text
// 2. Date
// 3. Small avatar
// 4. Our name
// 5. Image (optional, one only)
// 6. Cover-image

public class FullOurMessageListItem extends MessageListItem {

    public FullOurMessageListItem(Context context) {
        super(context);
    }

    public FullOurMessageListItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FullOurMessageListItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void bind(BaseHeaderActivity activity, ListView listView, ArrayAdapter adapter, Message _message, MessageListSupplier supplier){
        // Must run first: the fill helpers below are given no message, so they rely on what the
        // base bind stored.
        super.bind(activity, listView, adapter, _message, supplier);

        // Convert where everything goes in the views
        fillDivider(R.id.message_full_our_message_list_item_divider, R.id.message_full_our_message_list_item_divider_date);
        fillText(R.id.message_full_our_message_list_item_text);
        fillDateShort(R.id.message_full_our_message_list_item_date);
        fillAvatar(R.id.message_full_our_message_list_item_icon);
        fillName(R.id.message_full_our_message_list_item_name);
        fillImages(R.id.message_full_our_message_list_item_image);
        // The cover view exists only in this layout; the matching "their" message row has none.
        fillCover(R.id.message_full_our_message_list_item_cover);

        // Setup convert click listener
        convertToTaskListenerOnTap(R.id.message_full_our_message_list_item_convert, R.id.message_full_our_message_list_item_convert_name, R.id.message_full_our_message_list_item_convert_text,  R.id.message_full_our_message_list_item_convert_image, R.id.message_full_our_message_list_item_convert_edit, R.id.message_full_our_message_list_item_convert_create);
    }
}
