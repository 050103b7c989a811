/*
 * Feeds the task detail list, where each item is a Receipt and its id selects one of three row
 * layouts: "more" for a load-more row, "TaskDetailHeader" for the header, and any other id for a
 * receipt entry. getView inflates a layout only when no recycled row is given, then registers the
 * row and fills it through fillView. fillView routes by id again, to header binding, to expandable
 * rows ("ReadCount", "DoneCount", "Closed"), to the "Send" row, or to a plain receipt row. Because
 * rows are reused, the entry fillers set the text, style and visibility of the children they use
 * on every call. sort orders the items by creation time.
 */
package com.telvovia.android.sidebar.ui.message;

import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.telvovia.android.sidebar.AppConfig;
import com.telvovia.android.sidebar.R;
import com.telvovia.android.sidebar.model.Message;
import com.telvovia.android.sidebar.model.MessageImage;
import com.telvovia.android.sidebar.model.MessageStatus;
import com.telvovia.android.sidebar.model.Receipt;
import com.telvovia.android.sidebar.model.SidebarObject;
import com.telvovia.android.sidebar.ui.DateTimeTextView;
import com.telvovia.android.sidebar.ui.ItemAdapter;
import com.telvovia.android.sidebar.ui.LoadingImageView;
import com.telvovia.android.sidebar.ui.RelativeLayoutWithNotify;

import java.util.ArrayList;

public class MessageReceiptAdapter extends ItemAdapter {
    /**
     * Android requires getItemViewType to return values from 0 to getViewTypeCount() - 1, so these
     * three constants must stay 0, 1 and 2.
     */
    public static final int MESSAGE_RECEIPT_ITEM_TYPE = 0;
    public static final int MORE_ITEM_TYPE = 1;
    public static final int HEADER_ITEM_TYPE = 2;
    /**
     * Package-visible so ScrollToPositionTask can scroll it; it is also passed to the header when
     * the header is bound.
     */
    ListView listView;
    private TaskDetailListActivity activity;

    public MessageReceiptAdapter(TaskDetailListActivity activity,
                                 ListView listView, ArrayList items) {
        super(activity, R.layout.message_receipt_list_entry, items);
        this.activity = activity;
        this.listView = listView;
    }

    /**
     * The type depends on receipt.id alone, and the id must not be null here because equals is
     * called on it. For example, "ReadCount" falls through to MESSAGE_RECEIPT_ITEM_TYPE (0), so
     * expandable rows share the entry layout.
     */
    public int getItemViewType(int position) {
        Receipt receipt = (Receipt) getItem(position);
        if (receipt.id.equals("more"))
            return MORE_ITEM_TYPE;

        if (receipt.id.equals("TaskDetailHeader"))
            return HEADER_ITEM_TYPE;

        return MESSAGE_RECEIPT_ITEM_TYPE;
    }

    /**
     * Must equal the number of type constants. The list only hands back a recycled row of the same
     * type, which is why getView can trust the layout of a reused convertView.
     */
    public int getViewTypeCount() {
        return 3;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        int viewType = getItemViewType(position);
        // A recycled convertView already has the layout for this type, so inflation happens only
        // for a new row.
        if (convertView == null) {
            switch (viewType) {
                case MESSAGE_RECEIPT_ITEM_TYPE:
                    // attachToRoot is false because the ListView adds the row itself and does not
                    // accept children added directly.
                    convertView = ((LayoutInflater) this.activity
                            .getSystemService("layout_inflater")).inflate(
                            R.layout.message_task_detail_list_entry,
                            parent, false);
                    break;
                case MORE_ITEM_TYPE:
                    convertView = ((LayoutInflater) this.activity
                            .getSystemService("layout_inflater")).inflate(
                            R.layout.list_more_entry, parent, false);
                    break;
                case HEADER_ITEM_TYPE:
                    convertView = ((LayoutInflater) this.activity
                            .getSystemService("layout_inflater")).inflate(
                            R.layout.message_task_detail_header_item,
                            parent, false);
                    break;
            }
        }

        // A "more" row is returned as inflated, with no binding. The other rows are cast to
        // RelativeLayoutWithNotify, so their layout roots must be of that class.
        if (viewType != MORE_ITEM_TYPE) {
            Receipt receipt = (Receipt) getItem(position);
            rememberView((RelativeLayoutWithNotify) convertView, receipt);
            fillView((RelativeLayoutWithNotify) convertView, receipt);
        }

        return convertView;
    }

    /**
     * The click listener is cleared first because a recycled row may still hold an
     * ExpandClickListener from an expandable receipt. Only fillExpandableView sets a new listener.
     */
    public void fillView(RelativeLayoutWithNotify itemView,
                         Receipt receipt) {
        itemView.setOnClickListener(null);
        if (TextUtils.equals(receipt.id, "TaskDetailHeader")) {
            fillHeaderView(itemView);
            return;
        }

        // These three ids share the expandable filler. If the receipt is not an
        // ExpandableMessageReceipt, that filler leaves the row's children as they are.
        if ((TextUtils.equals(receipt.id, "ReadCount"))
                || (TextUtils.equals(receipt.id, "DoneCount"))
                || (TextUtils.equals(receipt.id, "Closed"))) {
            fillExpandableView(itemView, receipt);
            return;
        }

        if (TextUtils.equals(receipt.id,
                "Send")) {
            fillSentView(itemView, receipt);
            return;
        }

        fillReceiptView(itemView, receipt);
    }

    /**
     * The header shows the activity's current message. Binding happens only when the header
     * layout's root is a TaskDetailHeaderItem.
     */
    private void fillHeaderView(
            RelativeLayoutWithNotify itemView) {
        Message message = this.activity.getMessage();

        if ((itemView instanceof TaskDetailHeaderItem)) {
            ((TaskDetailHeaderItem) itemView).bind(this.activity, this.listView, null, message, this.activity);
        }
    }

    /**
     * The "Send" row's text is the sent string, a space and the sender's display name. Its time
     * comes from the message's createdAt, not from the receipt's.
     */
    private void fillSentView(
            RelativeLayoutWithNotify itemView,
            Receipt receipt) {
        TextView actionView = (TextView) itemView
                .findViewById(R.id.message_task_detail_list_entry_action);
        actionView.setText(activity.getString(R.string.message_task_detail_task_sent) +
                " " + activity.getMessage().from.displayName());

        actionView.setTextColor(this.activity.getResources().getColor(
                R.color.secondary_text));
        actionView.setTypeface(Typeface.createFromAsset(this.activity.getAssets(), "fonts/avenir_roman.otf"));

        DateTimeTextView dateView = (DateTimeTextView) itemView
                .findViewById(R.id.message_task_detail_list_entry_date);
        // cleanUp runs before the view is set up again because the date view may come from a
        // recycled row. The view is then registered with the activity.
        dateView.cleanUp(this.activity);
        dateView.setShortFormat(true);
        dateView.setAgo(" "
                + this.activity.getString(R.string.global_ago));

        this.activity.addDateTimeTextView(dateView);
        dateView.setTime(this.activity.getMessage().createdAt);
        dateView.setPrefix("");

        View lowerLineView = itemView
                .findViewById(R.id.message_task_detail_list_entry_lower_line);
        // The line below an entry is hidden only for the last entry, so nothing trails the final
        // row.
        if (isLast(receipt))
            lowerLineView.setVisibility(View.GONE);
        else {
            lowerLineView.setVisibility(View.VISIBLE);
        }

        LoadingImageView imageView = (LoadingImageView) itemView
                .findViewById(R.id.message_task_detail_list_entry_image);
        imageView.setVisibility(View.GONE);

        TextView expandView = (TextView) itemView
                .findViewById(R.id.message_task_detail_list_entry_expand);
        expandView.setVisibility(View.GONE);
    }

    /**
     * Fills a row from an ExpandableMessageReceipt with its date, its text and its optional detail
     * text, and attaches the listener that opens and closes the row.
     */
    private void fillExpandableView(
            RelativeLayoutWithNotify itemView,
            Receipt receipt) {
        if ((receipt instanceof ExpandableMessageReceipt)) {
            ExpandableMessageReceipt expandableReceipt = (ExpandableMessageReceipt) receipt;

            DateTimeTextView dateView = (DateTimeTextView) itemView
                    .findViewById(R.id.message_task_detail_list_entry_date);
            dateView.cleanUp(this.activity);
            dateView.setShortFormat(true);
            dateView.setAgo(" "
                    + this.activity.getString(R.string.global_ago));

            dateView.setTime(expandableReceipt.createdAt);
            dateView.setPrefix("");
            this.activity.addDateTimeTextView(dateView);

            TextView actionView = (TextView) itemView
                    .findViewById(R.id.message_task_detail_list_entry_action);
            actionView.setText(expandableReceipt.text);
            // expandable rows get the black face and the active colour, and the others get the
            // roman face and the primary colour. Both kinds still get the click listener below.
            if (expandableReceipt.expandable) {
                actionView.setTypeface(Typeface.createFromAsset(
                        this.activity.getAssets(),
                        "fonts/avenir_black.otf"));

                actionView.setTextColor(this.activity.getResources().getColor(R.color.active_text));
            } else {
                actionView.setTypeface(Typeface.createFromAsset(this.activity.getAssets(), "fonts/avenir_roman.otf"));

                actionView.setTextColor(this.activity.getResources().getColor(R.color.primary_text));
            }

            View lowerLineView = itemView
                    .findViewById(R.id.message_task_detail_list_entry_lower_line);
            if (isLast(receipt))
                lowerLineView.setVisibility(View.GONE);
            else {
                lowerLineView.setVisibility(View.VISIBLE);
            }

            LoadingImageView imageView = (LoadingImageView) itemView
                    .findViewById(R.id.message_task_detail_list_entry_image);
            imageView.setVisibility(View.GONE);

            TextView expandView = (TextView) itemView
                    .findViewById(R.id.message_task_detail_list_entry_expand);
            // The visibility follows the receipt's stored expanded flag, so a recycled row shows
            // this receipt's state rather than the previous row's.
            expandView.setText(expandableReceipt.expandText);
            expandView.setVisibility(expandableReceipt
                    .isExpanded() ? View.VISIBLE : View.GONE);

            // The listener keeps this same expandView and changes it directly on click.
            itemView.setOnClickListener(new ExpandClickListener(
                    this, expandableReceipt, expandView, receipt));
        }
    }

    /**
     * Fills a plain receipt row with its action text, a status-aware time, an optional image and
     * the lower line. A null row is skipped entirely.
     */
    private void fillReceiptView(
            RelativeLayoutWithNotify itemView,
            Receipt receipt) {
        if (itemView != null) {
            TextView actionView = (TextView) itemView
                    .findViewById(R.id.message_task_detail_list_entry_action);
            actionView.setTypeface(Typeface.createFromAsset(this.activity.getAssets(), "fonts/avenir_roman.otf"));

            actionView.setTextColor(
                    this.activity.getResources().getColor(R.color.secondary_text));

            // Receipts from the signed-in user get first-person strings. Others get the user's
            // full name, a space and the third-person string; for example, another user's
            // ACTION_TASK_DONE shows the full name followed by the finished_task text. Any action
            // not listed falls back to global_huh.
            if (TextUtils.equals(receipt.user.id,
                    AppConfig.getInstance().getUser().id)) {
                int textId = R.string.global_huh;
                switch (receipt.action) {
                    case Receipt.ACTION_TASK_START:
                        textId = R.string.message_task_detail_started_task_me;
                        break;
                    case Receipt.ACTION_TASK_DONE:
                        textId = R.string.message_task_detail_finished_task_me;
                        break;
                    case Receipt.ACTION_TASK_THANKS:
                        textId = R.string.message_task_detail_thanked_task_me;
                        break;
                    case Receipt.ACTION_TASK_REMIND:
                        textId = R.string.message_task_detail_reminded_task_me;
                        break;
                    case Receipt.ACTION_IMAGE:
                        textId = R.string.message_task_detail_image_task_me;
                }

                actionView.setText(textId);
            } else {
                int textId = R.string.global_huh;
                switch (receipt.action) {
                    case Receipt.ACTION_TASK_START:
                        textId = R.string.message_task_detail_started_task;
                        break;
                    case Receipt.ACTION_TASK_DONE:
                        textId = R.string.message_task_detail_finished_task;
                        break;
                    case Receipt.ACTION_TASK_THANKS:
                        textId = R.string.message_task_detail_thanked_task;
                        break;
                    case Receipt.ACTION_TASK_REMIND:
                        textId = R.string.message_task_detail_reminded_task;
                        break;
                    case Receipt.ACTION_IMAGE:
                        textId = R.string.message_task_detail_image_task;
                }

                actionView.setText(receipt.user.profile.fullName + " "
                        + this.activity.getString(textId));
            }

            DateTimeTextView dateView = (DateTimeTextView) itemView
                    .findViewById(R.id.message_task_detail_list_entry_date);
            dateView.cleanUp(this.activity);
            dateView.setShortFormat(true);
            dateView.setAgo(" "
                    + this.activity.getString(R.string.global_ago));

            this.activity.addDateTimeTextView(dateView);
            String prefix = "";
            long time = receipt.createdAt;
            // A pending or retrying receipt is labelled queued, and its time is shifted back by
            // the time added to queued objects.
            if ((receipt.operationStatus == MessageStatus.STARTED)
                    || (receipt.operationStatus == MessageStatus.ENCOUNTERED_FAILURE)) {
                prefix = this.activity.getString(R.string.message_task_detail_queued)
                        + " ";

                time -= SidebarObject.QUEUED_MESSAGE_TIME_ADDITION;
            } else if (receipt.operationStatus == MessageStatus.FAILED) {
                // FAILED gets the failed label and a time of 0 in place of createdAt. Any other
                // status keeps createdAt with an empty prefix.
                prefix = this.activity.getString(R.string.message_task_detail_failed)
                        + " ";

                time = 0L;
            }

            dateView.setPrefix(prefix);
            dateView.setTime(time);

            LoadingImageView imageView = (LoadingImageView) itemView
                    .findViewById(R.id.message_task_detail_list_entry_image);
            // An image receipt shows its first image. With a null or empty list, setImage receives
            // a null image together with a Message built from receipt.message.
            if (receipt.action == Receipt.ACTION_IMAGE) {
                MessageImage image = null;
                if ((receipt.images != null)
                        && (!receipt.images.isEmpty())) {
                    image = (MessageImage) receipt.images
                            .get(0);
                }
                imageView.setImage(
                        image, new Message(receipt.message));
                imageView.setVisibility(View.VISIBLE);
            } else {
                imageView.setVisibility(View.GONE);
            }

            View lowerLineView = itemView
                    .findViewById(R.id.message_task_detail_list_entry_lower_line);
            if (isLast(receipt))
                lowerLineView.setVisibility(View.GONE);
            else {
                lowerLineView.setVisibility(View.VISIBLE);
            }

            // The detail text is never shown for plain receipts.
            TextView view = (TextView) itemView.findViewById(R.id.message_task_detail_list_entry_expand);
            view.setVisibility(View.GONE);
        }
    }

    // Last entry, or the last one before a trailing "more" entry.
    private boolean isLast(Receipt receipt) {
        int position = getPosition(receipt);
        int count = getCount();
        boolean last = false;
        // For example, with 5 items where index 4 is "more", the entry at index 3 counts as last
        // and its lower line is hidden.
        if (position == count - 1) {
            last = true;
        } else if ((position == count - 2) && (getItemViewType(count - 1) == MORE_ITEM_TYPE)) {
            last = true;
        }
        return last;
    }

    /**
     * Entry point called by the base adapter. The cast assumes every item in this adapter is a
     * Receipt.
     */
    @Override
    public void fillView(RelativeLayoutWithNotify itemView, SidebarObject object) {
        Receipt receipt = (Receipt) object;
        fillView(itemView, receipt);
    }

    @Override
    public void sort() {
        // Sorts by ascending createdAt, so the oldest receipt comes first.
        sort(new MessageReceiptDateComparator(this));
    }
}
