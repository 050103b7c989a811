package com.telvovia.android.sidebar.api;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

/**
 * In-memory bitmap cache of the image loader, keyed by the loader's cache key and sized in bytes
 * to an eighth of the heap; the least recently used bitmaps are dropped first.
 */
public class BitmapCache extends LruCache<String, Bitmap> implements ImageLoader.ImageCache {

    public BitmapCache() {
        // The limit is in bytes because sizeOf reports bytes; a 256 MB heap gives a 32 MB cache.
        super((int) (Runtime.getRuntime().maxMemory() / 8));
    }

    @Override
    protected int sizeOf(String key, Bitmap bitmap) {
        // This must use the same unit as the limit. A 100 by 100 ARGB_8888 bitmap counts 400 row
        // bytes times 100, which is 40000.
        return bitmap.getRowBytes() * bitmap.getHeight();
    }

    @Override
    public Bitmap getBitmap(String url) {
        return get(url);
    }

    @Override
    public void putBitmap(String url, Bitmap bitmap) {
        put(url, bitmap);
    }
}
