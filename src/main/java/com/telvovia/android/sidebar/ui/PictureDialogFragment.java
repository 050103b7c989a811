/*
 * Full-screen dialog showing one picture with its chat text and optional caption, all read from
 * the fragment arguments under the keys url, chatInfo and captionInfo. The image request goes
 * through the shared SyncClient loader with a PhotoLoadListener, which fills the zoomable view.
 * ImageScaleListener fits the picture whenever the image changes, and DismissClickListener closes
 * the dialog on a tap on the main layout.
 */
package com.telvovia.android.sidebar.ui;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.navercorp.volleyextensions.view.MultiLevelSingleTapZoomNetworkImageView;
import com.telvovia.android.sidebar.R;
import com.telvovia.android.sidebar.api.SyncClient;

public class PictureDialogFragment extends DialogFragment {
	static final boolean assertionsDisabled = !LoadingImageView.class.desiredAssertionStatus();

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Arguments must be set before the dialog is created; with none, getArguments returns null
		// and the reads below fail.
		final Bundle args = getArguments();
		final Dialog dialog = new Dialog(this.getActivity(),
				android.R.style.Theme_Light_NoTitleBar_Fullscreen);
		dialog.setContentView(R.layout.pic_root);
		final MultiLevelSingleTapZoomNetworkImageView photo = (MultiLevelSingleTapZoomNetworkImageView) dialog
				.findViewById(R.id.pic_root_pic);
		// Stops the photo view from saving and restoring its own state when the dialog is
		// recreated.
		photo.setSaveEnabled(false);
		photo.setOnImageChangedListener(new ImageScaleListener(this, photo));
		TextView captionView = (TextView) dialog
				.findViewById(R.id.pic_root_caption);
		TextView chatView = (TextView) dialog.findViewById(R.id.pic_root_chat);
		// The caption row is hidden when the caption is null or empty, while the chat text is set
		// in every case.
		if (!TextUtils.isEmpty(args.getString("captionInfo"))) {
			captionView.setText(args.getString("captionInfo"));
		} else {
			captionView.setVisibility(View.GONE);
		}
		chatView.setText(args.getString("chatInfo"));
		final ProgressBar imageProgressBar = (ProgressBar) dialog
				.findViewById(R.id.pic_root_progress_bar);
		final String imageUrl = args.getString("url");
		imageProgressBar.setVisibility(View.VISIBLE);
		photo.setVisibility(View.VISIBLE);
		SyncClient.getInstance()
				.getImageLoader()
				.get(imageUrl,
						new PhotoLoadListener(this, imageProgressBar, photo,
								imageUrl));
		dialog.findViewById(R.id.pic_root_main).setOnClickListener(
				new DismissClickListener(this));
		return dialog;
	}
}
