package com.selteza.android.imagecache;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

/**
 * Volley image cache on an LRU map. maxSize is a byte budget because sizeOf counts bytes, not
 * entries.
 */
public class BitmapLruCache extends LruCache<String, Bitmap> implements ImageLoader.ImageCache
{
  public BitmapLruCache(int maxSize)
  {
    super(maxSize);
  }

  @Override
  public Bitmap getBitmap(String key)
  {
    return get(key);
  }

  @Override
  public void putBitmap(String key, Bitmap value)
  {
    super.put(key, value);
  }

  /**
   * Example: a 100x50 ARGB_8888 bitmap has 400 row bytes, so 400 * 50 = 20,000 bytes. The size
   * must not change while the bitmap is cached.
   */
  @Override
  protected int sizeOf(String key, Bitmap value)

  {
    // The cache size will be measured in bytes rather than number of items.
    return value.getRowBytes() * value.getHeight();
  }
}
