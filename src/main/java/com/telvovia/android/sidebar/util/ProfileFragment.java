/*
 * Shows and edits the signed-in user's name, the title in the current organization and the avatar.
 * onCreateView fills the fields from AppConfig, attaches listeners built with this fragment, and
 * sets up the embedded CameraFragment hidden. onStart and onStop pair the config-change
 * registration, and configChanged copies user and organization data back into the views. The
 * camera hands a recoded photo back through sendImage, which stores its Uri and reveals the "use
 * this" and "try another" controls; changeAvatar later uploads that Uri. Name and title edits go
 * to the server through Application.uiUpdateNow, with success callbacks constructed with this
 * fragment.
 */
package com.telvovia.android.sidebar.util;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telvovia.android.sidebar.AppConfig;
import com.telvovia.android.sidebar.Application;
import com.telvovia.android.sidebar.ConfigChangeListener;
import com.telvovia.android.sidebar.R;
import com.telvovia.android.sidebar.model.Invitation;
import com.telvovia.android.sidebar.model.Organization;
import com.telvovia.android.sidebar.model.User;
import com.telvovia.android.sidebar.ui.AvatarImageView;

/**
 * As an ImageSender, this fragment is the listener that CameraFragment.processImage calls with the
 * recoded image Uri.
 */
public class ProfileFragment extends Fragment implements ConfigChangeListener, ImageSender {
	/** Maximum size of final images */
	private static final int IMAGE_MAX_WIDTH = 600;
	private static final int IMAGE_MAX_HEIGHT = 600;

	/** JPEG quality of final images */
	private static final int IMAGE_QUALITY = 90;

	EditText nameEditText;
	EditText titleEditText;
	private AvatarImageView avatarImageView;
	TextView tapToEditText;
	private TextView atView;
	CameraFragment cameraFragment;

	/**
	 * Set only by sendImage. While it is null, changeAvatar sends nothing.
	 */
	Uri newLocalAvatar = null;
	/**
	 * Continuation handed from changeName(Runnable) to changeName(). It is cleared as soon as it
	 * is read, so it is consumed at most once.
	 */
	private Runnable afterNameSaved;

	LinearLayout startCameraLayout;
	LinearLayout takePhotoLayout;
	LinearLayout useThisLayout;
	LinearLayout tryAnotherLayout;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.profile, container, false);
		AppConfig config = AppConfig.getInstance();

		nameEditText = (EditText)view.findViewById(R.id.profile_name);
		tapToEditText = (TextView)view.findViewById(R.id.profile_tap_to_edit);
		titleEditText = (EditText)view.findViewById(R.id.profile_title);
		avatarImageView = (AvatarImageView)view.findViewById(R.id.profile_avatar);

		avatarImageView.setOnClickListener(new ProfileNameClickListener(this));

		User user = config.getUser();
		if (user.profile != null && user.profile.fullName != null) {
			nameEditText.setText(user.profile.fullName);
		}
		nameEditText.setOnEditorActionListener(new NameEditorActionListener(this));
		nameEditText.setOnFocusChangeListener(new NameFocusChangeListener(this));

		String title = "";
		Organization currentOrg = config.getOrganization();
		if (currentOrg != null && currentOrg.organizationMembership != null
				&& currentOrg.organizationMembership.profile != null) {
			title = currentOrg.organizationMembership.profile.title;
		}

		titleEditText.setText(title);
		titleEditText.setOnEditorActionListener(new TitleEditorActionListener(this));
		titleEditText.setOnFocusChangeListener(new TitleFocusChangeListener(this));

		atView = (TextView)view.findViewById(R.id.profile_at);
		Organization atOrg = config.getOrganization();
		atView.setText("@ " + (atOrg != null ? atOrg.name : getString(R.string.profile_default_org)));

		// The stored avatar is shown only when profile and avatar both exist, hasAvatar is true
		// and the original path is non-empty. Otherwise setImage(null) is called.
		if (user.profile != null && user.avatar != null && user.profile.hasAvatar && !TextUtils.isEmpty(user.avatar.original)) {
			avatarImageView.setImage(user.avatar.original);
		} else {
			avatarImageView.setImage(null);
		}

		// The child fragment's view must already be inflated, because setUpCamera calls getView()
		// on it. The false argument asks for the front camera, and CameraFragment uses the rear
		// one when there is no front camera.
		cameraFragment = (CameraFragment)getFragmentManager().findFragmentById(R.id.profile_camera);
		cameraFragment.setUpCamera(IMAGE_MAX_WIDTH, IMAGE_MAX_HEIGHT, IMAGE_QUALITY, false, this);
		// The camera stays hidden until it is started. The photo controls below also start hidden.
		cameraFragment.getView().setVisibility(View.GONE);

		startCameraLayout = (LinearLayout)view.findViewById(R.id.profile_start_camera_layout);
		ImageButton startCamera = (ImageButton)view.findViewById(R.id.profile_start_camera);
		startCamera.setOnClickListener(new StartCameraClickListener(this));
		// Turn the start camera button off if no camera
		if(!cameraFragment.hasAnyCameras()) {
			startCamera.setVisibility(View.GONE);
		}

		takePhotoLayout = (LinearLayout)view.findViewById(R.id.profile_take_photo_layout);
		Button takePhoto = (Button)view.findViewById(R.id.profile_take_photo);
		takePhoto.setOnClickListener(new TakePhotoClickListener(this));
		takePhotoLayout.setVisibility(View.GONE);

		useThisLayout = (LinearLayout)view.findViewById(R.id.profile_use_this_layout);
		Button useThis = (Button)view.findViewById(R.id.profile_use_this);
		useThis.setOnClickListener(new UseThisClickListener(this));
		useThisLayout.setVisibility(View.GONE);

		tryAnotherLayout = (LinearLayout)view.findViewById(R.id.profile_try_another_layout);
		Button tryAnother = (Button)view.findViewById(R.id.profile_try_another);
		tryAnother.setOnClickListener(new TryAnotherClickListener(this));
		tryAnotherLayout.setVisibility(View.GONE);

		return view;
	}

	public void hideTitle() {
		titleEditText.setVisibility(View.GONE);
		atView.setVisibility(View.GONE);
	}

	public void enableWhenNameFilled(Button button, View helpView) {
		// The initial state comes from the current text length before the watcher is added. For
		// example, an empty field gives isFilled false, a disabled button and a visible help view.
		enableWhenFilled(nameEditText.length() > 0, button, helpView);
		nameEditText.addTextChangedListener(new NameTextWatcher(this, button, helpView));
	}

	final void enableWhenFilled(boolean isFilled, Button button, View helpView) {
		button.setEnabled(isFilled);
		helpView.setVisibility(isFilled ? View.GONE : View.VISIBLE);
	}

	@Override
	public void onStart() {
		super.onStart();
		AppConfig config = AppConfig.getInstance();

		// Set up listeners to update the UI in case the config changes
		config.addUserChangeListener(this);
		config.addOrganizationChangeListener(this);

		// Make sure UI is up to date now
		configChanged();
	}

	@Override
	public void onStop() {
		// Removing the listeners before super.onStop undoes the registration made in onStart.
		// Config changes made while stopped then do not reach configChanged.
		AppConfig config = AppConfig.getInstance();

		// Remove the listeners since we don't need to update the UI
		config.removeUserChangeListener(this);
		config.removeOrganizationChangeListener(this);

		super.onStop();
	}

	@Override
	public void configChanged() {
		AppConfig config = AppConfig.getInstance();
		User user = config.getUser();
		// Signed out (a kick-out clears the prefs while this screen is still registered)
		if (user == null) {
			return;
		}

		if (user.profile != null) {
			// setText replaces the field's contents on every config change, including text the
			// user has not saved yet.
			nameEditText.setText(user.profile.fullName);
		}

		if (user.profile != null && user.avatar != null && user.profile.hasAvatar && !TextUtils.isEmpty(user.avatar.original)) {
			avatarImageView.setImage(user.avatar.original);
		} else {
			avatarImageView.setImage(null);
		}

		Organization currentOrg = config.getOrganization();
		if (currentOrg != null && currentOrg.organizationMembership != null
				&& currentOrg.organizationMembership.profile != null) {
			// When the membership or its profile is missing, the title text is left as it was.
			// onCreateView instead sets an empty string in that case.
			titleEditText.setText(currentOrg.organizationMembership.profile.title);
		}
	}

	/**
	 * Saves the typed name, then runs next once it is stored (at once when it is unchanged). A
	 * focused field is only unfocused: NameFocusChangeListener then saves, so the name is sent once.
	 */
	public final void changeName(Runnable next) {
		afterNameSaved = next;
		if (nameEditText.isFocused()) {
			nameEditText.clearFocus();
		} else {
			changeName();
		}
	}

	final void changeName() {
		// The continuation is taken and cleared before validation. With an empty name the alert is
		// shown and next is dropped without running.
		Runnable next = afterNameSaved;
		afterNameSaved = null;
		assert nameEditText.getText() != null;
		String trimmedName = nameEditText.getText().toString().trim();

		// Make sure the user actually typed a name
		if (trimmedName.trim().isEmpty()) {
			Application.getInstance().alert(
					R.string.user_info_no_name_title, R.string.user_info_no_name_text, getActivity());
		} else {
			InputMethodManager inputMethodManager = (InputMethodManager)getActivity().getSystemService(
					Context.INPUT_METHOD_SERVICE);
			inputMethodManager.hideSoftInputFromWindow(nameEditText.getWindowToken(), 0);
			nameEditText.clearFocus();

			User user = AppConfig.getInstance().getUser();
			// TextUtils.equals copes with a null stored name. Only a changed name is sent, as an
			// update carrying just id and fullName, and next travels with UserSuccessCallback. An
			// unchanged name runs next at once.
			if (!TextUtils.equals(trimmedName, user.profile.fullName)) {
				// Construct an object to update on the server
				User updateInfo = new User();
				updateInfo.id = user.id;
				updateInfo.profile.fullName = trimmedName;
				Application.getInstance().uiUpdateNow(updateInfo, getActivity(), new UserSuccessCallback(this, next));
			} else if (next != null) {
				next.run();
			}
		}
	}

	final void changeTitle() {
		assert titleEditText.getText() != null;
		String trimmedTitle = titleEditText.getText().toString().trim();

		// The keyboard is hidden and focus is cleared whether or not the title changed.
		InputMethodManager inputMethodManager = (InputMethodManager)getActivity().getSystemService(
				Context.INPUT_METHOD_SERVICE);
		inputMethodManager.hideSoftInputFromWindow(titleEditText.getWindowToken(), 0);
		titleEditText.clearFocus();

		Organization org = AppConfig.getInstance().getOrganization();
		// As in onCreateView, a missing membership or profile leaves the title alone.
		if (org != null && org.organizationMembership != null && org.organizationMembership.profile != null
				&& !trimmedTitle.equals(org.organizationMembership.profile.title)) {
			// The title change is sent as an Invitation that holds the organization id and the new
			// profile title, with permissions set to null.
			Invitation update = new Invitation();
			update.organization = AppConfig.getInstance().getOrganization().id;
			update.profile.title = trimmedTitle;
			update.permissions = null;
			Application.getInstance().uiUpdateNow(update, getActivity(), new OrganizationSuccessCallback(this));
		}
	}

	final void changeAvatar() {
		// The update carries the current trimmed name, hasAvatar true and the local file path of
		// the recoded photo as the avatar original.
		if (newLocalAvatar != null) {
			User user = AppConfig.getInstance().getUser();

			// Construct an object to update on the server
			User updateInfo = new User();
			updateInfo.id = user.id;
			updateInfo.profile.fullName = nameEditText.getText().toString().trim();
			updateInfo.profile.hasAvatar = true;
			updateInfo.avatar.original = newLocalAvatar.getPath();
			Application.getInstance().uiUpdateNow(updateInfo, getActivity(), new UserSuccessCallback(this));
		}
	}

	@Override
	public void sendImage(Uri uri) {
		// Hiding "take photo" and showing "use this" and "try another" moves the UI to the
		// accept-or-retake step. The Uri is stored but not uploaded until changeAvatar runs.
		newLocalAvatar = uri;
		takePhotoLayout.setVisibility(View.GONE);
		useThisLayout.setVisibility(View.VISIBLE);
		tryAnotherLayout.setVisibility(View.VISIBLE);
	}
}
