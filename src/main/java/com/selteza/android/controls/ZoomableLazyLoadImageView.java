/*
 * Combines PhotoView's zooming with LazyImageLoader, passing this view to the loader as a
 * BitmapImageTarget. Size changes, load listeners, media sources and the pause flag are forwarded
 * to the loader. Resource images are converted to bitmaps before PhotoView receives them, and
 * exceptions thrown by PhotoView's touch handling are swallowed.
 */
package com.selteza.android.controls;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.selteza.android.imagecache.ImageCacheManager;
import com.selteza.android.structure.MediaObject;

import uk.co.senab.photoview.PhotoView;

/**
 * Zoomable image view whose lazy loading is delegated to LazyImageLoader through the
 * BitmapImageTarget interface.
 */
public class ZoomableLazyLoadImageView extends PhotoView implements BitmapImageTarget {

	/**
	 * Created in each constructor with this view as the target; every loading call in the class is
	 * delegated to it.
	 */
	private LazyImageLoader helper;

	public ZoomableLazyLoadImageView(Context context) {
		super(context);
		helper = new LazyImageLoader(context, this);
	}

	public ZoomableLazyLoadImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		helper = new LazyImageLoader(context, attrs, this);
	}

	public ZoomableLazyLoadImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		helper = new LazyImageLoader(context, attrs, defStyle, this);
	}

	/**
	 * A BitmapDrawable returns its own bitmap. Any other drawable is drawn onto a new ARGB_8888
	 * bitmap, with minimumSize as the width and maximumSize as the height, and a null drawable
	 * gives null.
	 */
	public static Bitmap drawableToBitmap(Drawable drawable, int minimumSize, int maximumSize) {
		Bitmap bitmap = null;
		if (drawable instanceof BitmapDrawable) {
			BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
			return bitmapDrawable.getBitmap();
		} else if (drawable != null) {
			bitmap = Bitmap.createBitmap(minimumSize, maximumSize, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
			drawable.draw(canvas);
		}
		return bitmap;
	}

	public static void handleIntent(Intent intent) {
		LazyImageLoader.refreshForIntent(intent);
	}

	public void setZoomEnabled(boolean enabled) {
		helper.setPaused(enabled);
	}

	@Override
	protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
		super.onSizeChanged(width, height, oldWidth, oldHeight);
		// The loader is told about the new size after PhotoView has handled it.
		helper.onLayoutChanged(width, height, oldWidth, oldHeight);
	}
	
	/**
	 * Swallows exceptions thrown by PhotoView while handling touch events.
	 */
	@Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Starts as true so that an event whose handling threw is still reported as handled.
        boolean handled = true;
 
        try {
            handled = super.onTouchEvent(ev);
        } catch (Exception e) {
        }
 
        return handled;
    }

	/*
	 * Sets the listener notified when the image has been loaded.
	 */
	public void setImageLoadedListener(ImageLoadCallback listener) {
		helper.setLoadListener(listener);
	}

	@Override
	public void setImageResource(int resId) {
		Drawable drawable = getResources().getDrawable(resId);
		// Non-bitmap drawables become 100 by 100 bitmaps, so PhotoView always receives a bitmap;
		// when the conversion yields null, the current image stays.
		Bitmap b = drawableToBitmap(drawable, 100, 100);

		if (b != null) {
			super.setImageBitmap(b);
		}
	}

	public void setMediaObject(MediaObject media, ImageCacheManager.ScaleType scaling, boolean confirmThumbnail) {
		// Passes the media, scale type and thumbnail flag straight to the loader.
		helper.setImageSource(media, scaling, confirmThumbnail);
	}

}
