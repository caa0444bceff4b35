package com.selteza.android.imagecache;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

/**
 * Memory level of the image cache: decoded bitmaps by cache key, limited to a byte budget.
 */
class ImageMemoryCache extends LruCache<String, Bitmap> {

    ImageMemoryCache(ImageCacheManager manager, int maxBytes) {
        super(maxBytes);
    }

    /**
     * Counts bytes, not entries, so maxBytes is a memory budget.
     */
    @Override
    protected int sizeOf(String key, Bitmap value) {
        return value.getRowBytes() * value.getHeight();
    }
}
