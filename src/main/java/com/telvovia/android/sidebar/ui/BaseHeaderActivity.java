package com.telvovia.android.sidebar.ui;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.telvovia.android.sidebar.Application;
import com.telvovia.android.sidebar.AppConfig;
import com.telvovia.android.sidebar.R;
import com.telvovia.android.sidebar.api.SyncClient;
import com.telvovia.android.sidebar.util.DensityUtils;

import java.util.HashSet;
import java.util.Set;

/**
 * Base activity for app screens. It finishes itself on the finish-all broadcast, sends a user
 * without an organization out unless told not to, and can tick registered date/time views once a
 * second.
 */
public class BaseHeaderActivity extends FragmentActivity {

	/**
	 * Request codes passed to startActivityForResult by screens built on this class; each one must
	 * stay distinct.
	 */
	public static final int REQUEST_LOGIN_USER = 101;
	public static final int REQUEST_DISPLAY_GROUP = 102;
	public static final int REQUEST_CREATE_GROUP = 103;
	public static final int REQUEST_ADD_MEMBERS = 104;
	public static final int REQUEST_SHOW_MEMBERS = 105;
	public static final int REQUEST_PICK_FROM_GALLERY = 106;
	public static final int REQUEST_ADD_CHAT_PHOTO = 107;
	public static final int REQUEST_CONVERT_TASK_EDIT = 108;

	// broadcast, not local
	public static String FINISH_ALL_ACTIVITY_BROADCAST = "FINISH_ALL_ACTIVITY_BROADCAST";

	/**
	 * Read in onCreate to decide whether the view set is made, so a subclass must set it before
	 * calling super.onCreate; otherwise the set stays null and addDateTimeTextView throws.
	 */
	protected boolean dateTimeUpdaterEnabled = false;
	/**
	 * Non-null only while a tick is scheduled. checkDateTimeUpdater uses this to tell whether the
	 * ticker is running.
	 */
	Runnable dateTimeUpdater = null;
	/**
	 * Package-visible so DateTimeTextView and DateTimeViewRemover can remove views from it
	 * directly.
	 */
	Set dateTimeTextViews = null;
	/**
	 * Null until imageHeaderButton or textHeaderButton finds its button in the layout. Until then
	 * setHeadButtonShow and setHeaderButtonEnable do nothing.
	 */
	private View headerButton = null;
	/**
	 * Read by onBackPressed each time back is pressed. Subclasses change them through setBackAnim.
	 */
	protected int enterBackAnim = R.anim.enter_back;
	protected int exitBackAnim = R.anim.exit_back;
	/**
	 * Set through ignoreNullOrganizations; it only matters if called before onCreate and onStart
	 * run their checks.
	 */
	private boolean doIgnoreNullOrganizations = false;

	/**
	 * Registered on the application context, so it must be unregistered in onDestroy to avoid
	 * holding this activity after it is gone.
	 */
	private BroadcastReceiver receiver = new FinishAllReceiver(this);
	/**
	 * One listener is shared by every view this activity registers.
	 */
	private DateTimeDetachListener textViewCallback = new DateTimeViewRemover(this);

	@Override
	protected void onCreate(Bundle savedInstance) {
		super.onCreate(savedInstance);

		// The same check runs again in onStart, so losing the organization while stopped is caught
		// on return.
		if (!doIgnoreNullOrganizations && AppConfig.getInstance().getOrganization() == null) {
			Application.getInstance().kickUserOut(this);
		}

		// A plain broadcast on the application context, so any sender of this action finishes
		// every live instance of this class.
		Application.getInstance().getApplicationContext().registerReceiver(receiver, new IntentFilter(FINISH_ALL_ACTIVITY_BROADCAST));
		if (dateTimeUpdaterEnabled) {
			dateTimeTextViews = new HashSet();
		}
	}

	public void ignoreNullOrganizations()  {
		doIgnoreNullOrganizations = true;
	}

	/**
	 * Turns the back button into a close button and empties the centered title, for screens shown
	 * like a dialog. header_back is used without a null check, so the layout must contain it.
	 */
	protected void dialogStyleHeader() {
		ImageButton backButton = (ImageButton)findViewById(R.id.header_back);
		backButton.setImageResource(R.drawable.ic_close);
		backButton.setPadding(0, 0, DensityUtils.dpToPx(10), 0);

		TextView title = (TextView)findViewById(R.id.header_title);
		if (title != null) {
			title.setGravity(Gravity.CENTER);
			title.setText("");
		}
	}

	/**
	 * Same as the other overload, but the centered title shows the given string resource.
	 */
	protected void dialogStyleHeader(int headerText) {
		ImageButton backButton = (ImageButton)findViewById(R.id.header_back);
		backButton.setImageResource(R.drawable.ic_close);
		backButton.setPadding(0, 0, DensityUtils.dpToPx(10), 0);

		TextView title = (TextView)findViewById(R.id.header_title);
		if (title != null) {
			title.setGravity(Gravity.CENTER);
			title.setText(headerText);
		}
	}

	/**
	 * Hides both kinds of header button. Either one may be missing from the layout.
	 */
	protected void noHeaderButton() {
		ImageButton button = (ImageButton)findViewById(R.id.header_image_button);
		if (button != null) {
			button.setVisibility(View.GONE);
		}
		Button textButton = (Button)findViewById(R.id.header_text_button);
		if (textButton != null) {
			textButton.setVisibility(View.GONE);
		}
		// Each header setup also wires the back button, so calling one of these is enough to make
		// back work.
		setBackButton(R.id.header_back);
	}

	/**
	 * Sets the image button's picture and click listener and hides the text button. Its visibility
	 * is not changed, so a button hidden by setHeadButtonShow stays hidden.
	 */
	protected void imageHeaderButton(int drawableId, OnClickListener listener) {
		ImageButton button = (ImageButton)findViewById(R.id.header_image_button);
		if (button != null) {
			button.setImageResource(drawableId);
			button.setOnClickListener(listener);
			// Remembered so setHeadButtonShow and setHeaderButtonEnable act on whichever header
			// button was set up last.
			headerButton = button;
		}
		Button textButton = (Button)findViewById(R.id.header_text_button);
		if (textButton != null) {
			textButton.setVisibility(View.GONE);
		}
		setBackButton(R.id.header_back);
	}

	/**
	 * Mirror of imageHeaderButton for a text button. The image button is hidden.
	 */
	protected void textHeaderButton(int resourceId, OnClickListener listener) {
		ImageButton button = (ImageButton)findViewById(R.id.header_image_button);
		if (button != null) {
			button.setVisibility(View.GONE);
		}
		Button textButton = (Button)findViewById(R.id.header_text_button);
		if (textButton != null) {
			textButton.setText(resourceId);
			textButton.setOnClickListener(listener);
			headerButton = textButton;
		}
		setBackButton(R.id.header_back);
	}

	protected void setHeadButtonShow(boolean show) {
		if (headerButton != null) {
			headerButton.setVisibility(show ? View.VISIBLE : View.GONE);
		}
	}

	protected void setHeaderButtonEnable(boolean enable) {
		if (headerButton != null) {
			headerButton.setEnabled(enable);
		}
	}

	public void setHeaderTitle(String title) {
		TextView text = (TextView)findViewById(R.id.header_title);
		if (text != null) {
			text.setText(title);
		}
	}

	protected void setHeaderTitle(int resource) {
		TextView text = (TextView)findViewById(R.id.header_title);
		if (text != null) {
			text.setText(resource);
		}
	}

	protected void hideHeaderDivider() {
		// Unlike the other header helpers this one has no null check; the layout must contain
		// header_divider.
		findViewById(R.id.header_divider).setVisibility(View.GONE);
	}

	protected void setBackAnim(int enter, int exit) {
		enterBackAnim = enter;
		exitBackAnim = exit;
	}

	/**
	 * A missing view is ignored. The back button then does nothing, and only the system back key
	 * works.
	 */
	protected void setBackButton(int id) {
		ImageButton backButton = (ImageButton)findViewById(id);
		if (backButton != null) {
			backButton.setOnClickListener(new BackClickListener(this));
		}
	}
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// The transition is applied after super.onBackPressed so it replaces the default animation
		// of the finishing activity.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			overridePendingTransition(enterBackAnim, exitBackAnim);
		}
	}

	@Override
	public void overridePendingTransition(int enterAnim, int exitAnim) {
		// Every transition override from this activity passes through here. Before Ice Cream
		// Sandwich none of them is applied.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			super.overridePendingTransition(enterAnim, exitAnim);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// the menu key is consumed
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onStart() {
		super.onStart();
		if (!doIgnoreNullOrganizations && AppConfig.getInstance().getOrganization() == null) {
			Application.getInstance().kickUserOut(this);
		}
		// Paired with removeUser in onStop; every start must be matched by one stop to keep the
		// client's user count balanced.
		SyncClient.getInstance().addUser();
		Application.getInstance().addRunningActivity(this);
	}

	@Override
	protected void onStop() {
		// Released before super.onStop, in the reverse order of onStart.
		SyncClient.getInstance().removeUser();
		Application.getInstance().removeRunningActivity(this);
		super.onStop();
	}

	@Override
	protected void onResume() {
		super.onResume();

		if (dateTimeUpdaterEnabled) {
			// Restarts ticking on resume; onPause stops it so nothing updates while the screen is
			// hidden.
			checkDateTimeUpdater();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (dateTimeUpdaterEnabled) {
			stopDateTimeUpdater();
		}
	}

	@Override
	protected void onDestroy() {
		// onCreate always registers the receiver, so this call has a match. Android throws
		// IllegalArgumentException when unregistering a receiver that is not registered.
		Application.getInstance().getApplicationContext().unregisterReceiver(receiver);
		super.onDestroy();
	}

	/**
	 * Does nothing when no tick is scheduled.
	 */
	private void stopDateTimeUpdater() {
		if (dateTimeUpdater != null) {
			Application.getInstance().getDelayHandler().removeCallbacks(dateTimeUpdater);
			// Set to null so a DateTimeUpdater already queued does not post itself again.
			dateTimeUpdater = null;
		}
	}

	/**
	 * Starts the one-second ticker when the first view is added and stops it when the last one
	 * detaches; it is never started twice because a non-null updater is left alone.
	 */
	final void checkDateTimeUpdater() {
		// An empty set with a running ticker stops it, e.g. after the last view detaches.
		if (dateTimeTextViews.size() == 0 && dateTimeUpdater != null) {
			stopDateTimeUpdater();
		} else if (dateTimeTextViews.size() > 0 && dateTimeUpdater == null) {
			dateTimeUpdater = new DateTimeUpdater(this);
			// The first tick comes 1000 ms after the first view is added or after resume, not at
			// once.
			Application.getInstance().getDelayHandler().postDelayed(dateTimeUpdater, 1000);
		}
	}

	public void addDateTimeTextView(DateTimeTextView view) {
		// The callback removes the view from the set when it detaches, so detached views do not
		// keep being updated.
		view.setCallback(textViewCallback);
		dateTimeTextViews.add(view);
		checkDateTimeUpdater();
	}
}
