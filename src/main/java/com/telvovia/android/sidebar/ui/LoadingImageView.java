package com.telvovia.android.sidebar.ui;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.android.volley.toolbox.ImageLoader;
import com.telvovia.android.sidebar.api.SyncClient;
import com.telvovia.android.sidebar.model.Message;
import com.telvovia.android.sidebar.model.MessageImage;

/**
 * The picture of a message: a thumbnail with a spinner over it while it loads. A tap opens the
 * full-size picture in a popup.
 */
public class LoadingImageView extends FrameLayout {

	MessageImage messageImage = null;
	private Message message = null;
	private final ImageView imageView;
	private final FrameLayout progressView;
	private ImageLoader.ImageContainer request = null;

	public LoadingImageView(Context context, AttributeSet attrs) {
		super(context, attrs);

		imageView = new ImageView(context);
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		progressView = new FrameLayout(context);
		ProgressBar progressBar = new ProgressBar(context);
		progressView.addView(progressBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		progressView.setVisibility(View.GONE);
		// Added after the image so the spinner draws over it. It stays hidden until a url load
		// starts.
		addView(progressView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/**
	 * Shows the 300x300 thumbnail, else the 150x150 one. An image still being uploaded has only
	 * its local file, which is shown instead. Without an image the view is hidden; callers that
	 * want it shown anyway set it visible afterwards.
	 */
	public void setImage(MessageImage image, Message message) {
		this.messageImage = image;
		this.message = message;
		// Rows are recycled, so an earlier load must not finish into this view.
		if (request != null) {
			request.cancelRequest();
			request = null;
		}
		// Cleared in every case so a recycled row never shows the previous picture. This includes
		// an image that has only a local path.
		imageView.setImageBitmap(null);

		if (image == null) {
			progressView.setVisibility(View.GONE);
			setVisibility(View.GONE);
			return;
		}
		setVisibility(View.VISIBLE);

		String url = !TextUtils.isEmpty(image.thumb300x300) ? image.thumb300x300 : image.thumb150x150;
		if (!TextUtils.isEmpty(url)) {
			progressView.setVisibility(View.VISIBLE);
			request = SyncClient.getInstance().getImageLoader().get(url,
					new LoadingImageListener(this, progressView, imageView));
		} else {
			progressView.setVisibility(View.GONE);
			if (!TextUtils.isEmpty(image.localPath)) {
				// Decoded at full size on the calling thread. decodeFile returns null for a file
				// it cannot read, which leaves the view empty.
				imageView.setImageBitmap(BitmapFactory.decodeFile(image.localPath));
			}
		}
		// Set only when there is an image. A hidden view keeps its earlier listener, but
		// showPopWindow reads the current messageImage and returns when it is null.
		setOnClickListener(new ImageClickListener(this));
	}

	/**
	 * Opens the original picture with its caption and the message text. Does nothing when there is
	 * no original yet, e.g. for a text message or an image still uploading.
	 */
	public void showPopWindow() {
		if (messageImage == null || TextUtils.isEmpty(messageImage.original)) {
			return;
		}
		Bundle args = new Bundle();
		args.putString("url", messageImage.original);
		args.putString("captionInfo", messageImage.caption);
		// message is read without a check, so it must be non-null whenever the image has an
		// original.
		args.putString("chatInfo", message.text);
		PictureDialogFragment dialog = new PictureDialogFragment();
		dialog.setArguments(args);
		// The cast requires this view's context to be a FragmentActivity.
		dialog.show(((FragmentActivity)getContext()).getSupportFragmentManager(), "picture");
	}
}
