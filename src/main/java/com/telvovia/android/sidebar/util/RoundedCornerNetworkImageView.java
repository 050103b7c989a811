package com.telvovia.android.sidebar.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.android.volley.toolbox.NetworkImageView;

/**
 * Image view that draws its image with rounded corners. Its owner feeds it bitmaps through
 * setImageBitmap, so it is never given a url of its own.
 */
public class RoundedCornerNetworkImageView extends NetworkImageView {

	/**
	 * In dp; at a display density of 2 this becomes 10 pixels.
	 */
	private static final int CORNER_RADIUS_DP = 5;

	private final Path clipPath = new Path();
	private final RectF clipRect = new RectF();
	private final float cornerRadius;

	public RoundedCornerNetworkImageView(Context context) {
		this(context, null);
	}

	public RoundedCornerNetworkImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		cornerRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, CORNER_RADIUS_DP,
				context.getResources().getDisplayMetrics());
		// Clipping to a path is not hardware accelerated before API 18.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
			// Only these versions get a software layer; later ones keep the hardware layer.
			setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
	}

	/**
	 * NetworkImageView loads its url on every layout and, having none, would set the image back to
	 * null; so the layout is left to ImageView, whose onLayout is View's and does nothing.
	 */
	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The path is rebuilt from the current size on each draw, so it follows resizes; the path
		// and rect fields are reused rather than allocated per frame.
		clipRect.set(0, 0, getWidth(), getHeight());
		clipPath.reset();
		clipPath.addRoundRect(clipRect, cornerRadius, cornerRadius, Path.Direction.CW);
		// Saving and restoring keeps the clip from reaching anything drawn on this canvas after
		// the image.
		int saveCount = canvas.save();
		canvas.clipPath(clipPath);
		super.onDraw(canvas);
		canvas.restoreToCount(saveCount);
	}
}
