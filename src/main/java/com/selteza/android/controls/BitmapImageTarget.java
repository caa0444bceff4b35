/*
 * Declares the image-view operations needed by LazyImageLoader's target: setting a bitmap,
 * resource or drawable, and reading the tag, size and drawing cache.
 */
package com.selteza.android.controls;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

public interface BitmapImageTarget {

	public void setImageBitmap(Bitmap bitmap);

	public void setImageResource(int resId);

	public Object getTag();

	public int getWidth();

	public int getHeight();

	public void setImageDrawable(Drawable disabled);

	public Bitmap getDrawingCache(boolean b);
}
