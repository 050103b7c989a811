package com.telvovia.android.sidebar.util.photo;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.provider.ContactsContract;
import android.support.v4.util.LruCache;
import android.widget.ImageView;

import com.telvovia.android.sidebar.R;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Loads address-book contact thumbnails by photo id off the UI thread and keeps them in memory.
 * Rows are recycled, so a loaded photo is only set on a view that still asks for that id; a
 * contact without a photo gets the default user image.
 */
public class ContactPhotoManager {

	/**
	 * LruCache counts entries by default, so this holds up to 100 bitmaps whatever their size.
	 */
	private static final int CACHE_SIZE = 100;

	/**
	 * getInstance has no locking, so it must only be called from one thread.
	 */
	private static ContactPhotoManager instance = null;

	private final Context context;
	private final LruCache<Long, Bitmap> cache = new LruCache<Long, Bitmap>(CACHE_SIZE);
	/** The photo id each view waits for. */
	private final Map<ImageView, Long> pending = new WeakHashMap<ImageView, Long>();

	private ContactPhotoManager(Context context) {
		this.context = context;
	}

	public static ContactPhotoManager getInstance(Context context) {
		if (instance == null) {
			// The application context is kept, so the singleton holds no activity alive.
			instance = new ContactPhotoManager(context.getApplicationContext());
		}
		return instance;
	}

	/**
	 * The view shows the default image until the photo arrives. There is one default user image,
	 * so darkTheme chooses the same one either way.
	 */
	public void loadThumbnail(ImageView view, long photoId, boolean darkTheme) {
		Bitmap bitmap = cache.get(photoId);
		if (bitmap != null) {
			// A hit clears the pending entry, so an older load still running for this view cannot
			// replace the photo.
			pending.remove(view);
			view.setImageBitmap(bitmap);
			return;
		}
		// The default goes up at once, so a recycled row never shows the previous contact's photo.
		view.setImageResource(R.drawable.ic_user);
		// Ids of zero or below mean no photo: no load starts and any earlier wait for this view is
		// dropped.
		if (photoId <= 0) {
			pending.remove(view);
			return;
		}
		// A new id replaces the view's previous one, so only its latest request can set the image.
		pending.put(view, photoId);
		new ThumbnailLoadTask(this, view, photoId).execute();
	}

	/**
	 * Reads the photo blob of the contact data row with this id; null when there is none.
	 */
	Bitmap readThumbnail(long photoId) {
		Cursor cursor = context.getContentResolver().query(
				ContentUris.withAppendedId(ContactsContract.Data.CONTENT_URI, photoId),
				new String[] { ContactsContract.CommonDataKinds.Photo.PHOTO }, null, null, null);
		if (cursor == null) {
			return null;
		}
		try {
			if (cursor.moveToFirst()) {
				byte[] data = cursor.getBlob(0);
				if (data != null) {
					return BitmapFactory.decodeByteArray(data, 0, data.length);
				}
			}
			return null;
		} finally {
			// Closed on every return path.
			cursor.close();
		}
	}

	/**
	 * Runs on the UI thread when a load ends; the default image stays when there was no photo.
	 */
	void thumbnailLoaded(ImageView view, long photoId, Bitmap bitmap) {
		if (bitmap != null) {
			// Cached even if the view has moved on, so a later request for this id is a hit.
			cache.put(photoId, bitmap);
		}
		Long wanted = pending.get(view);
		// Long against long unboxes, so the ids compare by value.
		if (wanted != null && wanted == photoId) {
			pending.remove(view);
			if (bitmap != null) {
				view.setImageBitmap(bitmap);
			}
		}
	}

	private static class ThumbnailLoadTask extends AsyncTask<Void, Void, Bitmap> {
		private final ContactPhotoManager manager;
		private final ImageView view;
		private final long photoId;

		ThumbnailLoadTask(ContactPhotoManager manager, ImageView view, long photoId) {
			this.manager = manager;
			this.view = view;
			this.photoId = photoId;
		}

		@Override
		protected Bitmap doInBackground(Void... params) {
			return manager.readThumbnail(photoId);
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {
			manager.thumbnailLoaded(view, photoId, bitmap);
		}
	}
}
