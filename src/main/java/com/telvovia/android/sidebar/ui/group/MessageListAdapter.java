/*
 * Shows a conversation's messages in a list with five row layouts: our message, our task, their
 * message, their task, and a load-more entry. getItemViewType picks the layout from the message
 * id, type and sender. getView inflates that layout only when no recycled view is supplied, then
 * binds the row through MessageListItem with the activity, list, adapter and supplier. Adding a
 * message also refreshes sender details on earlier messages, and sort orders all rows by creation
 * time through DateComparator.
 */
package com.telvovia.android.sidebar.ui.group;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.telvovia.android.sidebar.AppConfig;
import com.telvovia.android.sidebar.R;
import com.telvovia.android.sidebar.model.Member;
import com.telvovia.android.sidebar.model.Message;
import com.telvovia.android.sidebar.ui.BaseHeaderActivity;
import com.telvovia.android.sidebar.ui.ItemAdapter;
import com.telvovia.android.sidebar.ui.RelativeLayoutWithNotify;
import com.telvovia.android.sidebar.ui.message.MessageListItem;
import com.telvovia.android.sidebar.ui.message.MessageListSupplier;

import java.util.ArrayList;

public class MessageListAdapter extends ItemAdapter<Message>
{
	public static final String TAG = "MessageListAdapter";

	/**
	 * Row type codes must stay 0 through 4 to match getViewTypeCount, because the list uses them
	 * as indexes into its recycled-view pools.
	 */
	public static final int FULL_OUR_MESSAGE_ITEM_TYPE = 0;
	public static final int FULL_OUR_TASK_ITEM_TYPE = 1;
	public static final int FULL_THEIR_MESSAGE_ITEM_TYPE = 2;
	public static final int FULL_THEIR_TASK_ITEM_TYPE = 3;
	public static final int MORE_ITEM_TYPE = 4;

	private BaseHeaderActivity activity;
	private ListView listView;
	private MessageListSupplier supplier;
	/**
	 * The list also passed to the superclass constructor; rows are read from it by position and
	 * scanned by add.
	 */
	private ArrayList values;

	public MessageListAdapter(BaseHeaderActivity activity, ListView listView, MessageListSupplier supplier, ArrayList values)
	{
		super(activity, R.layout.message_full_our_message_list_item, values);

		this.activity = activity;
		this.listView = listView;
		this.supplier = supplier;
		this.values = values;
	}

	public void add(Message message)
	{
		super.add(message);

		// The new message's sender replaces the sender object on every listed message with the
		// same sender id, so all of that person's rows share the newest details. Messages whose
		// sender or sender id is null are left alone.
		Member from = message.from;
		if (from != null)
		{
			for (Object item : values)
			{
				Message itemMessage = (Message)item;
				if (itemMessage.from != null)
				{
					if ((itemMessage.from.id != null) && (itemMessage.from.id.equals(from.id)))
					{
						itemMessage.from = from;
					}
				}
			}
		}
	}

	@Override
	public int getItemViewType(int position)
	{
		Message item = (Message) values.get(position);

		// A message with id "more" stands for the load-more row.
		if (item.id.equals("more"))
		{
			return MORE_ITEM_TYPE;
		}

		boolean isTask = (item.type == Message.TYPE_TASK);
		// A row counts as ours only when its sender id equals the signed-in user's id. For
		// example, a task from that user gives type 1, and a plain message from anyone else gives
		// type 2.
		boolean isOurContact = (item.from != null) && (item.from.id != null) && (TextUtils.equals(item.from.id, AppConfig.getInstance().getUser().id));

		if (isTask)
		{
			return (isOurContact ? FULL_OUR_TASK_ITEM_TYPE : FULL_THEIR_TASK_ITEM_TYPE);
		}

		return (isOurContact ? FULL_OUR_MESSAGE_ITEM_TYPE : FULL_THEIR_MESSAGE_ITEM_TYPE);
	}

	@Override
	public int getViewTypeCount()
	{
		return 5;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		int viewType = getItemViewType(position);
		View view = convertView;

		// A recycled convertView already has the right layout, because the list only hands back
		// views of the type getItemViewType reported for this position.
		if (view == null)
		{
			LayoutInflater inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			switch (viewType)
			{
			case FULL_OUR_MESSAGE_ITEM_TYPE:
				view = inflater.inflate(R.layout.message_full_our_message_list_item, parent, false);
				break;

			case FULL_OUR_TASK_ITEM_TYPE:
				view = inflater.inflate(R.layout.message_full_our_task_list_item, parent, false);
				break;

			case FULL_THEIR_MESSAGE_ITEM_TYPE:
				view = inflater.inflate(R.layout.message_full_their_message_list_item, parent, false);
				break;

			case FULL_THEIR_TASK_ITEM_TYPE:
				view = inflater.inflate(R.layout.message_full_their_task_list_item, parent, false);
				break;

			case MORE_ITEM_TYPE:
				view = inflater.inflate(R.layout.list_more_entry, parent, false);
				break;
			}
		}

		Message message = (Message) values.get(position);

		// Views that do not implement MessageListItem are returned without binding.
		if (view instanceof MessageListItem)
		{
			rememberView((MessageListItem)view, message);
			((MessageListItem) view).bind(activity, listView, this, message, supplier);
		}

		return view;
	}

	@Override
	protected void fillView(RelativeLayoutWithNotify view, Message message)
	{
		// Rebinds a row the superclass asks to refresh, using the same arguments as getView.
		if (view instanceof MessageListItem)
		{
			((MessageListItem) view).bind(activity, listView, this, message, supplier);
		}
	}

	@Override
	public void sort()
	{
		sort(new DateComparator(this));
	}
}
