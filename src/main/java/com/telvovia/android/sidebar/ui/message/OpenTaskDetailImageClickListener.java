/*
 * Does the same as the row's detail listener but is attached to the message image. It opens
 * TaskDetailListActivity with the message JSON and tracking source under the same extra keys.
 */
package com.telvovia.android.sidebar.ui.message;

import android.content.Intent;
import android.view.View;

import com.telvovia.android.sidebar.R;

class OpenTaskDetailImageClickListener implements View.OnClickListener
{
	final MessageListItem listItem;
	private final String trackFrom;
	
	OpenTaskDetailImageClickListener(MessageListItem listItem, String trackFrom)
	{
		this.listItem = listItem;
		this.trackFrom = trackFrom;
	}
	
	@Override
	public void onClick(View v)
	{
		Intent taskDetail = new Intent(listItem.activity, TaskDetailListActivity.class);
		taskDetail.putExtra("messageJSON", listItem.message.toJSON());
		taskDetail.putExtra("trackFrom", trackFrom);
		listItem.activity.startActivity(taskDetail);
		// The transition override must follow startActivity directly to take effect.
		listItem.activity.overridePendingTransition(R.anim.zoom_from_middle, R.anim.stay_steady);
	}
}
