/*
 * Adapts a list of Message objects into three row kinds: messages sent by the signed-in user,
 * messages from anyone else, and a "more" row identified by the id "more". The view type chosen
 * for each position picks the layout to inflate. Rows that are MessageListItem views are bound
 * with the activity, list view, this adapter and the supplier given at construction. Adding a
 * message also makes every message from the same sender share that sender's Member object, and
 * sort orders items newest first.
 */
package com.telvovia.android.sidebar.ui.directory;

import android.content.Context;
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

public class BriefTaskListAdapter extends ItemAdapter<Message> {

  public static final String TAG = "MessageListAdapter";

  public static final int BRIEF_OUR_TASK_ITEM_TYPE = 0;
  public static final int BRIEF_THEIR_TASK_ITEM_TYPE = 1;
  public static final int MORE_ITEM_TYPE = 2;

  private BaseHeaderActivity activity;
  private ListView listView;
  private MessageListSupplier supplier;

  @Override
  protected void fillView(RelativeLayoutWithNotify v, Message item) {
    if (v instanceof MessageListItem) {
      MessageListItem itemView = (MessageListItem)v;
      itemView.bind(activity, listView, this, item, supplier);
    }
  }

  public BriefTaskListAdapter(BaseHeaderActivity activity, ListView listView,
      MessageListSupplier supplier, ArrayList<Message> items) {
    // The layout given to the base class is the our-task row; getView below inflates its own
    // layout for each type.
    super(activity, R.layout.message_brief_our_task_list_item, items);
    this.activity = activity;
    this.listView = listView;
    this.supplier = supplier;
  }

  /** Dedupe "from" objects - if we add one in, go find an existing one that
   * matches and replace them all.
   */
  @Override
  public void add(Message object) {

    // The new message is added before the loop, so it is visited too. With a null sender.id no
    // message matches, because equals(null) is false. Example: two messages from id "u1" hold
    // separate Member objects; adding a third from "u1" points all three at the third one's
    // Member.
    super.add(object);
    
    Member sender = object.from;
    if (sender == null)
      return;
    for (Message m : getAllItems()) {
      if (m.from == null || m.from.id == null)
        continue;
      if (m.from.id.equals(sender.id)) {
        m.from = sender;
      }
    }
  }
  
  @Override
  public int getItemViewType(int position) {
  
    Message m = getItem(position);
    // Every item needs a non-null id, since equals is called on it. A message with no sender or no
    // sender id counts as from someone else.
    if (m.id.equals("more"))
      return MORE_ITEM_TYPE;
    boolean fromUs = m.from != null && 
        m.from.id != null && m.from.id.equals(AppConfig.getInstance().getUser().id);
    return fromUs ? BRIEF_OUR_TASK_ITEM_TYPE : BRIEF_THEIR_TASK_ITEM_TYPE;
  }

  @Override
  public int getViewTypeCount() {
    // Must match the three type constants (0, 1, 2), because ListView only hands a recycled
    // convertView to a position of the same type.
    return 3;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {

    int type = getItemViewType(position);
    View v = convertView;

    // inflate

    if (v == null) {
      LayoutInflater vi = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      switch (type) {
        case BRIEF_OUR_TASK_ITEM_TYPE:
          v = vi.inflate(R.layout.message_brief_our_task_list_item, parent, false);
          break;
        case MORE_ITEM_TYPE:
          v = vi.inflate(R.layout.list_more_entry, parent, false);
          break;
        case BRIEF_THEIR_TASK_ITEM_TYPE:
          v = vi.inflate(R.layout.message_brief_their_task_list_item, parent, false);
          break;
        default:
          break;
      }
    }

    // get the content object

    Message item = getItem(position);

    // fill with content

    if (v instanceof MessageListItem) {
      rememberView((MessageListItem)v, item);

      MessageListItem itemView = (MessageListItem)v;
      itemView.bind(activity, listView, this, item, supplier);
    }

    return v;
  }

  public void sort() {
    sort(new CreatedAtComparator(this));
  }
}
