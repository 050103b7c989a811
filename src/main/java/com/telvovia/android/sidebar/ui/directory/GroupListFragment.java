package com.telvovia.android.sidebar.ui.directory;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.PopupMenu;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telvovia.android.sidebar.AppConfig;
import com.telvovia.android.sidebar.Application;
import com.telvovia.android.sidebar.R;
import com.telvovia.android.sidebar.api.ApiError;
import com.telvovia.android.sidebar.api.CollectionListener;
import com.telvovia.android.sidebar.api.LoadState;
import com.telvovia.android.sidebar.api.SyncClient;
import com.telvovia.android.sidebar.api.request.FilterGroupList;
import com.telvovia.android.sidebar.api.request.FilterGroupMessageList;
import com.telvovia.android.sidebar.model.Group;
import com.telvovia.android.sidebar.model.LastMessage;
import com.telvovia.android.sidebar.ui.DateTimeTextView;
import com.telvovia.android.sidebar.ui.BaseHeaderActivity;
import com.telvovia.android.sidebar.ui.MovementListener;
import com.telvovia.android.sidebar.ui.TouchMoveLinearLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Shows the group list in a fixed set of row views, newest first, fed by live sync updates.
 */
public class GroupListFragment extends Fragment implements CollectionListener<Group> {

	TaskListActivity activity;
	TouchMoveLinearLayout mainLayout;
	private static final String TAG = "GroupListActivity";
	
	public void setActivity(TaskListActivity activity) {
		this.activity = activity;
	}
	
	public void setMovementListener(MovementListener listener) {
		this.mainLayout.setMovementListener(listener);
	}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.directory_group_list, container, false);
        mainLayout = (TouchMoveLinearLayout)v.findViewById(R.id.directory_group_list_main);
        mainLayout.getViewTreeObserver().addOnGlobalLayoutListener(new GroupListLayoutListener(this));
        
        return v;
    }
    
    public void setOnClickListener(View.OnClickListener listener) {
    	mainLayout.setOnClickListener(listener);
    }
    
    public int getGroupHeight() {
    	return groupHeight;
    }
    
	/**
	 * Receives the rows from getAndListen and is changed in place by the collection callbacks.
	 */
	private List groups = new ArrayList();
	/**
	 * Row views are filled by position; groups beyond the number of rows are not shown.
	 */
	List groupViews = new ArrayList();
	int groupHeight = 40;
	
	@Override
	public void onStart() {
		super.onStart();
		SyncClient client = SyncClient.getInstance();
		FilterGroupList filter = new FilterGroupList();
		client.holdSubscription(filter, true);
		// groups is filled by the client, which then calls back here on create, update and delete.
		client.getAndListen(filter, groups, this);
	}
	
	@Override
	public void onStop() {
		SyncClient.getInstance().stopListening(this);
		super.onStop();
	}
	
	final void fillGroupViews() {
		// Sorting happens on every refresh, so row order follows the comparator after each change.
		Collections.sort(groups, new GroupDateComparator(this));
		int index = 0;
		Iterator iterator = groupViews.iterator();
		while (iterator.hasNext()) {
			RelativeLayout groupView = (RelativeLayout)iterator.next();
			if (index < groups.size()) {
				Group group = (Group)groups.get(index++);
				fillGroupView(groupView, group);
				groupView.setVisibility(View.VISIBLE);
				if (!activity.isGoingToGroup()) {
					// Keeps each shown group's last 30 messages subscribed, unless the activity is
					// about to open a group.
					FilterGroupMessageList messageFilter = new FilterGroupMessageList(group.id, AppConfig.FETCH_SIZE);
					SyncClient.getInstance().holdSubscription(messageFilter);
				}
			} else {
				groupView.setVisibility(View.GONE);
				// index grows past groups.size() here, so every later row also takes this branch
				// and is hidden.
				index++;
			}
		}
	}
	
	private void fillGroupView(RelativeLayout view, Group group) {
		if (view != null) {
			TextView titleView = (TextView)view.findViewById(R.id.directory_group_list_entry_title);
			String title = group.displayName(AppConfig.getInstance().getUser().id);
			view.setContentDescription(title);
			titleView.setText(title);

			if (group.newMessageCount > 0){
				titleView.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/avenir_black.otf"));
			}
			else{
				titleView.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/avenir_roman.otf"));
			}

			LinearLayout subtitleView = (LinearLayout)view.findViewById(R.id.directory_group_list_entry_subtitle);
			LinearLayout dotsView = (LinearLayout)view.findViewById(R.id.directory_group_list_entry_dots);
			
			dotsView.removeAllViews();
			int allOpenTask = 0;
			if (group.groupMembership != null) {
				allOpenTask = group.groupMembership.openSentTaskCount + group.groupMembership.myOpenTaskCount;
			}
			if (group.groupMembership != null && allOpenTask > 0) {
		        final float scale = getResources().getDisplayMetrics().density;
		        // dp to px with rounding: at density 2.0, 5 dp gives 10 px and 8 dp gives 16 px.
		        int dotMargin = (int) (5 * scale + 0.5f);
		        int dotSize = (int) (8 * scale + 0.5f);
				// At most 10 dots; the rest shows as text. Example: 13 open tasks gives 10 dots
				// and "+3".
				int dotCount = Math.min(allOpenTask, 10);
				
				for (int i = 0; i<dotCount; i++) {
					View newDot = new View(getActivity());
					newDot.setBackgroundResource(R.drawable.task_open_dot);
					dotsView.addView(newDot, dotSize, dotSize);
					LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)newDot.getLayoutParams();
					params.setMargins(0, 0, dotMargin, 0);
					newDot.setLayoutParams(params);
					newDot.requestLayout();
				}
				
				TextView dotPlusView = (TextView)view.findViewById(R.id.directory_group_list_entry_open_plus);
				String plus = "";
				if (allOpenTask > 10) {
					plus = "+" + (allOpenTask - 10);
				}
				dotPlusView.setText(plus);
				
				subtitleView.setVisibility(View.VISIBLE);
			} else {
				subtitleView.setVisibility(View.GONE);
			}

			DateTimeTextView timeView = (DateTimeTextView)view.findViewById(R.id.directory_group_list_entry_date);
			// Rows are reused, so the view is cleaned before it is registered again with the host
			// for ticking.
			timeView.cleanUp(getActivity());
			timeView.setShortFormat(true);
			((BaseHeaderActivity)getActivity()).addDateTimeTextView(timeView);
			if (group.metadata != null && !group.metadata.lastMessages.isEmpty()) {
				timeView.setTime(((LastMessage)group.metadata.lastMessages.get(0)).createdAt);
			}

			TextView countView = (TextView)view.findViewById(R.id.directory_group_list_entry_count);
			if (group.newMessageCount > 0) {
				countView.setText(Integer.toString(group.newMessageCount));
				countView.setVisibility(View.VISIBLE);
			} else {
				countView.setVisibility(View.GONE);
			}
			
			view.findViewById(R.id.directory_group_list_entry_top).setOnClickListener(new FragmentGroupClickListener(this, group, title));
			view.findViewById(R.id.directory_group_list_entry_top).setOnLongClickListener(new GroupLongClickListener(this, group));
		}
	}
	
	final void popContextMenu(View v, Group group) {
		PopupMenu ctxMenu = new PopupMenu(getActivity(), v);
		ctxMenu.setOnMenuItemClickListener(new GroupMenuClickListener(this, group));
		ctxMenu.inflate(R.menu.directory_group_list_context);
		ctxMenu.show();
	}

	public void newGroup() {
		getActivity().startActivityForResult(new Intent(getActivity(), UserListActivity.class), BaseHeaderActivity.REQUEST_CREATE_GROUP);
		getActivity().overridePendingTransition(R.anim.slide_up_from_bottom, R.anim.stay_steady);
	}

	@Override
	public void onCreate(List newGroups) {
		groups.addAll(newGroups);
		fillGroupViews();
	}

	@Override
	public void onUpdate(List updatedGroups) {
		Group group;
		// Each updated group is removed and added again, which relies on Group equality to replace
		// the old entry; the resort puts it in order.
		for (Iterator iterator = updatedGroups.iterator(); iterator.hasNext(); groups.add(group)) {
			group = (Group)iterator.next();
			groups.remove(group);
		}
		fillGroupViews();
	}

	@Override
	public void onIdChange(Group group, String oldId) {
	}

	@Override
	public void onDelete(List deletedGroups) {
		// removeAll relies on Group equality.
		groups.removeAll(deletedGroups);
		
		Iterator iterator = deletedGroups.iterator();
		while(iterator.hasNext())
		{
			Group group = (Group)iterator.next();
			// Drops with the same limit of 30 as the hold, since the filters also match on the limit.
			FilterGroupMessageList messageFilter = new FilterGroupMessageList(group.id, AppConfig.FETCH_SIZE);
    		SyncClient.getInstance().dropSubscription(messageFilter);
		}
		fillGroupViews();
	}

	@Override
	public void onServer(boolean success, ApiError error) {
		Application.getInstance().networkToast(getActivity(), success);
	}
	
	@Override
    public void onLoadState(LoadState state) {
        Log.d(TAG, "group load state " + state);
        if (activity != null) {
            // Shows the network indicator while loading is neither LOADED nor FULLY_LOADED.
            activity.showNetworkActivity(state != LoadState.LOADED && state != LoadState.FULLY_LOADED);
        }
    }
	
}
