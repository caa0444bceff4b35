/*
 * Loads a MediaObject's thumbnail into a weakly held BitmapImageTarget, choosing between a cached
 * bitmap (optionally with a video overlay), a themed or resource placeholder, or an empty image.
 * setImageSource attaches an ImageSourceListener to the source; its reset posts to refreshHandler,
 * and RefreshHandler then calls loadImage again. onLayoutChanged also reloads unless the loader is
 * paused. On the cached path a loader registers its cache key in the static pendingImageIds map,
 * and refreshForIntent reloads each loader whose key matches an intent's imageID. All instances
 * share a static cell size: each constructor resets it, and size-locked loaders overwrite it.
 */
package com.selteza.android.controls;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.AttributeSet;

import com.selteza.android.drawable.ThemeHandler;
import com.selteza.android.constants.MediaConstants;
import com.selteza.android.imagecache.ImageCacheManager;
import com.selteza.android.imagecache.ImageCacheManager.ScaleType;
import com.selteza.android.imagecache.ImageRequest;
import com.selteza.android.logging.Logger;
import com.selteza.android.mediaplayer.R;
import com.selteza.android.mediaplayer.interfaces.Resettable;
import com.selteza.android.mediaplayer.ui.activities.MainActivity;
import com.selteza.android.structure.MediaObject;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Loads a MediaObject's thumbnail into an image target, showing placeholder
 * icons until the image is available.
 */
public class LazyImageLoader
{
        /**
         * Shared by every instance; loaders with useCellSize request thumbnails at this size
         * instead of their own, so a change made by one loader affects later requests from all of
         * them.
         */
        private static int cellWidth;
        private static int cellHeight;
        /**
         * Maps each loader to the cache key it is waiting for, and its weak keys let collected
         * loaders drop out. Every access synchronizes on the map, because refreshForIntent reads
         * it while loadImage adds and removes entries.
         */
        private static final Map<LazyImageLoader, String> pendingImageIds = new WeakHashMap<LazyImageLoader, String>();
        
        /* Reloads the image of the instance that a message carries. */
        static Handler refreshHandler = new RefreshHandler();
        
	/**
	 * Reloads the loaders waiting on the intent's imageID extra, passing image_present as
	 * loadImage's useCache argument: true fetches the bitmap from the cache, while false only
	 * shows the placeholder. An intent without extras does nothing.
	 */
	public static void refreshForIntent(Intent intent)
	{
		final Bundle extras = intent.getExtras();
		
		if(extras != null)
		{
			String serviceImage = extras.getString("imageID");
			boolean imagePresent = extras.getBoolean("image_present");
			ArrayList<LazyImageLoader> keys;
			synchronized(pendingImageIds)
			{
				// Iterates over a snapshot of the keys, because loadImage below puts and removes
				// entries, and changing the map while iterating its live key set would throw
				// ConcurrentModificationException.
				keys = new ArrayList<LazyImageLoader>(pendingImageIds.keySet());
			}
			for(LazyImageLoader iconView : keys)
			{
				String pendingImage;
				synchronized(pendingImageIds)
				{
					// The value is re-read under the lock because the entry may have been removed
					// after the snapshot; a removed loader yields null and fails the equals test.
					pendingImage = pendingImageIds.get(iconView);
				}
				if(serviceImage.equals(pendingImage))
				{
					iconView.loadImage(imagePresent);
				}
			}
		}
	}
	
        /**
         * Used once targetRef is cleared; its zero width and height send loadImage into the
         * empty-size branch, so no request is built for a collected view.
         */
        private BitmapImageTarget fallbackTarget;
	/**
	 * Held weakly, so the loader alone does not keep the view reachable.
	 */
	private WeakReference<BitmapImageTarget> targetRef = null;
	private Context context = null;
	
	private MediaObject imageSource = null;
	private ImageRequest currentImage = null;
	private ScaleType scaleType = ScaleType.FIT;
	
	private boolean useCache = true;
	private boolean useCellSize = true;
	private boolean paused = false;
	
	private ImageLoadCallback loadListener = null;
	
	private boolean sizeLocked = false;
	private boolean showVideoOverlay = false;
	
	private boolean busy = false;
        
        private Resettable sourceListener;
        
	/**
	 * Every constructor overwrites the shared cell size. The target is held weakly.
	 */
	public LazyImageLoader(Context context, AttributeSet attrs, BitmapImageTarget imageView)
	{
                sourceListener = new ImageSourceListener(this);
                fallbackTarget = new PlaceholderImageTarget(this);
                
		this.context = context;
		
		// Resets the shared cell size for every instance to a square of the grid item dimension,
		// replacing any size that a locked loader set earlier.
		cellWidth = this.context.getResources().getDimensionPixelSize(R.dimen.gridItemDim);
		cellHeight = cellWidth;
	
		targetRef = new WeakReference<>(imageView);
	}

	public LazyImageLoader(Context context, AttributeSet attrs, int defStyle, BitmapImageTarget imageView)
	{
                sourceListener = new ImageSourceListener(this);
                fallbackTarget = new PlaceholderImageTarget(this);
                
		this.context = context;
		
		cellWidth = this.context.getResources().getDimensionPixelSize(R.dimen.gridItemDim);
		cellHeight = cellWidth;
		
		targetRef = new WeakReference<>(imageView);
	}

        public LazyImageLoader(Context context, BitmapImageTarget imageView)
	{
                sourceListener = new ImageSourceListener(this);
                fallbackTarget = new PlaceholderImageTarget(this);
                
		this.context = context;
		
		cellWidth = this.context.getResources().getDimensionPixelSize(R.dimen.gridItemDim);
		cellHeight = cellWidth;
		
		targetRef = new WeakReference<>(imageView);
	}
	
        private BitmapImageTarget getTarget()
        {
            // Returns the no-op placeholder target once the weakly held view has been collected.
            return (targetRef.get() != null) ? targetRef.get() : fallbackTarget;
        }
	public void releaseImage()
	{
		if(currentImage != null)
		{
			// Cancels only the latest request built by loadImage; currentImage is not cleared
			// afterwards.
			ImageCacheManager.getInstance(context, 4).cancelRequest(currentImage);
		}
	}
	
	/**
	 * The layout coordinates are ignored: any layout change reloads through the cache unless
	 * setPaused(true) was called.
	 */
	public void onLayoutChanged(int left, int top, int right, int bottom)
	{
		if(!paused)
		{
			loadImage(true);
		}
	}
	
	public void setLoadListener(ImageLoadCallback loadListener)
	{
		this.loadListener = loadListener;
	}
	
	/**
	 * Detaches the listener from the old source before attaching it to the new one. The pending
	 * request is cancelled and busy is cleared only when the source actually changes, and the
	 * method always ends with loadImage(true).
	 */
	public void setImageSource(MediaObject source, ScaleType scaleType, boolean useMediaSize)
	{
		if(imageSource != null)
		{
			imageSource.removeListener(sourceListener);
		}
		if(source != imageSource)
		{
			releaseImage();
			setBusy(false);
		}
		this.scaleType = scaleType;
		imageSource = source;
		// When useMediaSize is true, requests use the shared cell size rather than the target's
		// measured size.
		useCellSize = useMediaSize;
		if(imageSource != null)
		{
			imageSource.addListener(sourceListener);
		}
		loadImage(true);
	}
	
	public void setShowVideoOverlay(boolean showVideoOverlay)
	{
		this.showVideoOverlay = showVideoOverlay;
	}
	
	/**
	 * Once the size is locked, loadImage copies this target's measured size into the shared cell
	 * size whenever the two differ.
	 */
	public void lockSize()
	{
		sizeLocked = true;
	}

	public void setUseCache(boolean useCache)
	{
		this.useCache = useCache;
	}
	/**
	 * Only onLayoutChanged checks this flag; source changes and direct loadImage calls still load.
	 */
	public void setPaused(boolean paused)
	{
		this.paused = paused;
	}
	public boolean isBusy()
	{
		return busy;
	}
	/**
	 * The useCache field chooses between the cached path and a direct fetch. Within the cached
	 * path, the useCache parameter decides whether to fetch the bitmap or only show the
	 * placeholder. No request is built unless there is a source and the target has a non-zero
	 * size.
	 */
	protected void loadImage(boolean useCache)
	{
		if(imageSource == null)
		{
			getTarget().setImageResource(android.R.color.transparent);
		}
		else if(getTarget().getWidth() == 0 || getTarget().getHeight() == 0)
		{
			// view might not have been added yet
                        getTarget().setImageDrawable(null);
		}
		else
		{
			int width = getTarget().getWidth();
			int height = getTarget().getHeight();
			// Example: the dimension gives a 120x120 cell and a locked target measures 150x100, so
			// the shared cell becomes 150x100 for every loader.
			if(sizeLocked && (width != cellWidth || height != cellHeight))
			{
				cellWidth = getTarget().getWidth();
				cellHeight = getTarget().getHeight();
			}
			if(useCellSize)
			{
				width = cellWidth;
				height = cellHeight;
			}
			// A null request gives a null cacheKey, which falls through to the delayed-load or
			// placeholder branches below.
			currentImage = imageSource.buildThumbnailRequest(width, height, scaleType, useCellSize);
			final String cacheKey = (currentImage != null) ? currentImage.getCacheKey() : null;
			// A key that the cache manager has recorded as failed is not retried; it takes the
			// placeholder branch and reports onFailed.
			if(cacheKey != null && !ImageCacheManager.getInstance(context, 4).failedRequests.containsKey(cacheKey))
			{
				if(this.useCache)
				{
					synchronized(pendingImageIds)
					{
						// Registers the key before the lookup so that refreshForIntent can reload
						// this loader when the image becomes available.
						pendingImageIds.put(this, cacheKey);
					}
					if(useCache)
					{
						Bitmap bitmap = ImageCacheManager.getInstance(context.getApplicationContext(), 4).getBitmap(currentImage, true);
						if(bitmap == null)
						{
							// On a cache miss, a delayed-load source shows nothing. Otherwise a
							// non-negative getSize other than R.drawable.btn_my_music_albums is
							// used as a drawable resource, with ThemeHandler's version preferred.
							if(imageSource.isDelayedLoadThumbnail())
							{
								getTarget().setImageDrawable(null);
							}
							else if(imageSource.getSize() >= 0 && imageSource.getSize() != R.drawable.btn_my_music_albums)
							{
								final Drawable drawable = ThemeHandler.getInstance(MainActivity.getAppContext()).getDrawable(imageSource.getSize());
								if(drawable != null)
								{
                                                                    getTarget().setImageDrawable(drawable);
								}
								else
								{
                                                                    getTarget().setImageResource(imageSource.getSize());
								}
								warnIfUntagged(true);
							}
							else
							{
                                                            getTarget().setImageDrawable(null);
							}
						}
						else
						{
							// Layers video_overlay over the bitmap only for browsable video items
							// whose getSize is zero or less, and only after
							// setShowVideoOverlay(true).
							if(showVideoOverlay && imageSource.getMediaType() == MediaConstants.MediaType.VIDEO && imageSource.isBrowsable() && imageSource.getSize() <= 0)
							{
								Drawable[] layers = new Drawable[2];
								layers[0] = new BitmapDrawable(context.getResources(), bitmap);
								layers[1] = context.getResources().getDrawable(R.drawable.video_overlay);
								LayerDrawable layer = new LayerDrawable(layers);
                                                                    getTarget().setImageDrawable(layer);
							}
							else
							{
                                                            getTarget().setImageBitmap(bitmap);
							}
							warnIfUntagged(false);
							if(loadListener != null)
							{
								loadListener.onLoaded();
							}
								// Removed only once the image has loaded; after a cache miss the
								// entry stays so refreshForIntent can retry.
								synchronized (pendingImageIds) {
									pendingImageIds.remove(this);
								}
							}

						} else if(imageSource.getSize() < 0) {
                                                    getTarget().setImageResource(imageSource.getIconResource());
						warnIfUntagged(true);
					} else {
						final Drawable drawable = ThemeHandler.getInstance(MainActivity.getAppContext()).getDrawable(imageSource.getSize());
						if(drawable != null) {
							getTarget().setImageDrawable(drawable);
						} else {
                                                            getTarget().setImageResource(imageSource.getSize());
						}
						warnIfUntagged(true);
					}
				} else {
					// On the uncached path, the target's drawing cache is recycled and a
					// collection is requested before fetching. Here the video overlay does not
					// check showVideoOverlay, and a null bitmap leaves the target unchanged with
					// no callback.
					Bitmap oldBitmap = getTarget().getDrawingCache(false);
					if(oldBitmap != null) {
						Logger.logDebug("Recycling bitmap.");
						oldBitmap.recycle();
					}
					System.gc();
					Bitmap bitmap = ImageCacheManager.getInstance(context.getApplicationContext(), 4).getBitmap(currentImage, true);
					if(bitmap != null) {
						if(imageSource.getMediaType() == MediaConstants.MediaType.VIDEO && imageSource.isBrowsable() && imageSource.getSize() <= 0)
						{
							Drawable[] layers = new Drawable[2];
							layers[0] = new BitmapDrawable(context.getResources(), bitmap);
							layers[1] = context.getResources().getDrawable(R.drawable.video_overlay);
							LayerDrawable layer = new LayerDrawable(layers);
                                                        getTarget().setImageDrawable(layer);
						}
						else
						{
                                                    getTarget().setImageBitmap(bitmap);
						}
							warnIfUntagged(false);
							if(loadListener != null)
							{
								loadListener.onLoaded();
							}
						}
					}
				}
			else if(cacheKey == null && imageSource.isDelayedLoadThumbnail())
			{
                            getTarget().setImageDrawable(null);
			}
			else
			{
				// A negative getSize selects the source's own icon, preferring getIcon over
				// getIconResource; otherwise getSize is used as a drawable resource id.
				if(imageSource.getSize() < 0)
				{
					if(imageSource.getIcon() != null)
					{
                                            getTarget().setImageDrawable(imageSource.getIcon());
					}
					else
					{
                                            getTarget().setImageResource(imageSource.getIconResource());
					}
					warnIfUntagged(true);
				}
				else
				{
					final Drawable drawable = ThemeHandler.getInstance(MainActivity.getAppContext()).getDrawable(imageSource.getSize());
					if(drawable != null)
					{
                                            getTarget().setImageDrawable(drawable);
					}
					else
					{
                                            getTarget().setImageResource(imageSource.getSize());
					}
					warnIfUntagged(true);
                                        
				}
				// Reached both for a null key and for a key found in failedRequests, after the
				// placeholder has been shown.
				if(loadListener != null)
				{
					loadListener.onFailed();
				}
			}
		}
	}
	
	/**
	 * Logs a verbose warning when the target carries no tag; nothing else changes.
	 */
	public void warnIfUntagged(boolean usingPlaceholder)
	{	
		if(getTarget().getTag() == null)
		{
			Logger.logVerbose("Warning: LazyLoadImageView image type (grid/list cell) not specified.");
		}
	}
	
	public void setBusy(boolean value)
	{
		busy = value;
	}
}
