package com.telvovia.android.sidebar.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.android.volley.toolbox.ImageLoader;
import com.telvovia.android.sidebar.R;
import com.telvovia.android.sidebar.api.SyncClient;
import com.telvovia.android.sidebar.util.RoundedCornerNetworkImageView;

/**
 * A user's avatar: a rounded image with a spinner over it while the image loads. Without a url
 * the default user image is shown.
 */
public class AvatarImageView extends FrameLayout {

	private final RoundedCornerNetworkImageView imageView;
	private final FrameLayout progressView;
	private ImageLoader.ImageContainer request = null;

	public AvatarImageView(Context context, AttributeSet attrs) {
		super(context, attrs);

		imageView = new RoundedCornerNetworkImageView(context);
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		progressView = new FrameLayout(context);
		ProgressBar progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		progressView.addView(progressBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		progressView.setVisibility(View.GONE);
		// Added after the image so the spinner draws over it. It stays hidden until setImage
		// starts a load.
		addView(progressView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/**
	 * Rows are recycled, so any earlier load is cancelled and its bitmap cleared before the new one
	 * starts; a cached image arrives at once.
	 */
	public void setImage(String url) {
		if (request != null) {
			request.cancelRequest();
			request = null;
		}
		if (url == null) {
			// Without a url, request stays null, so the next call has nothing to cancel.
			imageView.setImageResource(R.drawable.ic_user);
			progressView.setVisibility(View.GONE);
		} else {
			imageView.setImageBitmap(null);
			progressView.setVisibility(View.VISIBLE);
			// Kept so that the next setImage can cancel this load if it has not finished yet.
			request = SyncClient.getInstance().getImageLoader().get(url,
					new AvatarImageListener(this, progressView, imageView));
		}
	}
}
