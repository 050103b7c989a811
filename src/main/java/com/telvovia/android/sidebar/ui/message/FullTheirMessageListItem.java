/*
 * Fills one conversation row for a plain message from someone else, mirroring
 * FullOurMessageListItem without the cover view. The base bind runs first and stores the message,
 * then each fill helper gets only a view id of this layout. The last step wires the
 * convert-to-task controls through the same base helper, with this layout's six ids.
 */
package com.telvovia.android.sidebar.ui.message;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.telvovia.android.sidebar.R;
import com.telvovia.android.sidebar.model.Message;
import com.telvovia.android.sidebar.ui.BaseHeaderActivity;

// MessageListItem for full their conversation text messages:
// 0. Day Divider
// 1. Text (optional)
// 2. Date
// 3. Small avatar
// 4. Their name
// 5. Image (optional, one only)

public class FullTheirMessageListItem extends MessageListItem{

    public FullTheirMessageListItem(Context context) {
        super(context);
    }

    public FullTheirMessageListItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FullTheirMessageListItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


    @Override
    public void bind(BaseHeaderActivity activity, ListView listView, ArrayAdapter adapter, Message _message, MessageListSupplier supplier){
        // Must come before the fill calls, which take only view ids and so depend on the state it
        // sets.
        super.bind(activity, listView, adapter, _message, supplier);


        // Convert where everything goes in the views
        fillDivider(R.id.message_full_their_message_list_item_divider, R.id.message_full_their_message_list_item_divider_date);
        fillText(R.id.message_full_their_message_list_item_text);
        fillDateShort(R.id.message_full_their_message_list_item_date);
        fillAvatar(R.id.message_full_their_message_list_item_icon);
        fillName(R.id.message_full_their_message_list_item_name);
        // Only one image view is passed, which matches the layout's single image slot.
        fillImages(R.id.message_full_their_message_list_item_image);

        // Convert Listener
        convertToTaskListenerOnTap(R.id.message_full_their_message_list_item_convert, R.id.message_full_their_message_list_item_convert_name, R.id.message_full_their_message_list_item_convert_text,  R.id.message_full_their_message_list_item_convert_image, R.id.message_full_their_message_list_item_convert_edit, R.id.message_full_their_message_list_item_convert_create);
    }

}
