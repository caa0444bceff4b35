package com.selteza.android.controls;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.selteza.android.imagecache.ImageCacheManager;
import com.selteza.android.structure.MediaObject;

/**
 * An ImageView implementation intended for "lazy loading" of images, optionally asynchronously.
 * The loading work is handed to a separate loader object.
 */
public class LazyLoadImageView extends ImageView implements BitmapImageTarget {

	/**
	 * All loading, caching and busy state live in the loader; this view forwards to it.
	 */
	private LazyImageLoader loader;
	private boolean animateOnLoad = false;

	private boolean legacyDevice = false;

	public LazyLoadImageView(Context context) {
		super(context);
		detectLegacyDevice();
		loader = new LazyImageLoader(context, this);
	}

	public LazyLoadImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		detectLegacyDevice();
		loader = new LazyImageLoader(context, attrs, this);
	}

	public LazyLoadImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		detectLegacyDevice();
		loader = new LazyImageLoader(context, attrs, defStyle, this);
	}

	private void detectLegacyDevice() {
		
		final int currentApiVersion = Build.VERSION.SDK_INT;
		// Devices at API 10 and below skip the fade-in in setImageBitmap.
		legacyDevice = currentApiVersion <= Build.VERSION_CODES.GINGERBREAD_MR1;
	}

	/**
	 * Wrapper to the loader, in case views need it.
	 * 
	 * @param intent decoded "refresh" intent
	 */
	public static void handleIntent(Intent intent) {
		LazyImageLoader.refreshForIntent(intent);
	}

	@Override
	protected void onDetachedFromWindow() {
		// The loader releases its image each time the view leaves the window.
		loader.releaseImage();
		super.onDetachedFromWindow();
	}

	/**
	 * View sizing changed at runtime, called after the actual change
	 */
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Forwarded after super so the loader sees the view at its new size.
		loader.onLayoutChanged(w, h, oldw, oldh);
	}

	/**
	 * Whether to animate a fade in when completing asynchronous image loading
	 * 
	 * @param animate if true, animate on load
	 */
	public void setAnimateOnLoad(boolean animate) {
		animateOnLoad = animate;
	}

	/**
	 * Whether to make loading image an asynchronous operation
	 * 
	 * @param lazyLoad if true, load asynchronously
	 */
	public void setAsyncLoad(boolean lazyLoad) {
		// Async loading maps to the loader's cache setting.
		loader.setUseCache(lazyLoad);
	}

	/**
	 * Whether to show the small video overlay for videos.
	 * 
	 * @param shouldShow show the video overlay
	 */
	public void setCanShowVideoOverlay(boolean shouldShow) {
		loader.setShowVideoOverlay(shouldShow);
	}

	/**
	 * We override set image bitmap only in order to support fade-in of bitmaps pushed to the view.
	 */
	@Override
	public void setImageBitmap(Bitmap bm) {
		// Fades only when enabled, when the loader is not busy and when the device is above API
		// 10.
		if (animateOnLoad && !loader.isBusy() && !legacyDevice) {
			TransitionDrawable transitionDrawable = new TransitionDrawable(new Drawable[] {
					new ColorDrawable(Color.TRANSPARENT), new BitmapDrawable(getContext().getResources(), bm) });
			setImageDrawable(transitionDrawable);
			// Fades from transparent to the bitmap over 250 ms.
			transitionDrawable.startTransition(250);
			// Marking the loader busy makes later bitmaps skip the fade until the flag is cleared.
			loader.setBusy(true); //Set busy to "disable animations"
		} else {
			super.setImageBitmap(bm);
		}
	}

	/**
	 * Register for notification when the view's contents actually finishes showing.
	 * 
	 * @param loadListener callback for the load operation
	 */
	public void setImageLoadedListener(ImageLoadCallback loadListener) {
		loader.setLoadListener(loadListener);
	}

	/**
	 * Load/show a thumbnail associated with a {@link MediaObject}.
	 * 
	 * @param mediaObject object with thumbnail to load
	 * @param scaleType how to scale the object to fit
	 * @param lazyLoad whether to load the image asynchronously, or a synchronous (blocking) call.
	 */
	public void setMediaObject(MediaObject mediaObject, ImageCacheManager.ScaleType scaleType, boolean lazyLoad) {
		loader.setImageSource(mediaObject, scaleType, lazyLoad);
	}

	/**
	 * Lock the view to its template thumbnail size.
	 */
	public void setTemplateThumbnailSizedView() {
		loader.lockSize();
	}
}
