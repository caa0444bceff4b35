/*
 * Runs a full-screen image slideshow over a shared Playlist, with one ViewPager page per playlist
 * item. Each page first shows a lazily loaded preview in a ZoomableLazyLoadImageView, then swaps
 * in a full-size bitmap that BitmapLoadTask decodes to fit the view and caches. Those tasks are
 * offered to pendingLoads, which ItemComparator orders so the current position comes first.
 * Buttons, media keys, hover, swipes and broadcasts all move the playlist cursor and
 * currentPosition together; while playing, next and previous run a random out-animation whose end
 * calls showSlideAt. onCreate picks the playlist and builds the views, onStart and onStop register
 * receivers, and onResume and onPause bind services and reload preferences.
 */
package com.selteza.android.mediaplayer;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.app.NavUtils;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.app.MediaRouteButton;
import android.util.DisplayMetrics;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dropbox.client2.DropboxAPI;
import com.dropbox.client2.android.AndroidAuthSession;
import com.dropbox.client2.exception.DropboxException;
import com.selteza.android.analytics.AnalyticsTracker;
import com.selteza.android.background.BackgroundStrategies;
import com.selteza.android.background.BackgroundStrategy;
import com.selteza.android.browsing.BrowsingManager;
import com.selteza.android.browsing.Playlist;
import com.selteza.android.cast2.CastManager;
import com.selteza.android.cast2.CastUiCallback;
import com.selteza.android.cast2.MenuHelper;
import com.selteza.android.controls.ImageLoadCallback;
import com.selteza.android.controls.ZoomableLazyLoadImageView;
import com.selteza.android.dropbox.DropboxManager;
import com.selteza.android.drawable.ThemeHandler;
import com.selteza.android.helpers.BitmapLoader;
import com.selteza.android.helpers.ShareUtils;
import com.selteza.android.helpers.StoreManager;
import com.selteza.android.constants.MediaConstants;
import com.selteza.android.imagecache.ImageCacheManager;
import com.selteza.android.logging.Logger;
import com.selteza.android.mediaplayer.ui.actionbar.ActionBarHelper;
import com.selteza.android.mediaplayer.ui.activities.MainActivity;
import com.selteza.android.mediaplayer.ui.activities.PrefsPage1;
import com.selteza.android.playback.AudioService;
import com.selteza.android.playback.PlaybackController;
import com.selteza.android.playback.playlist.Direction;
import com.selteza.android.playbackservice.IPlaybackServiceListener;
import com.selteza.android.playbackservice.PlaybackService;
import com.selteza.android.playbackservice.PlaybackServiceLocalBackend;
import com.selteza.android.structure.MediaItem;
import com.selteza.android.structure.MediaItemUSBImage;
import com.selteza.android.structure.MediaObject;

import uk.co.senab.photoview.PhotoViewAttacher;

import java.io.IOException;
import java.io.InputStream;
import java.util.Comparator;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ScheduledThreadPoolExecutor;

/**
 * An activity for displaying Image views
 */

public class ImagePlayer extends ActionBarActivity implements Animation.AnimationListener {
	/**
	 * Per-page progress of the full-size load. It stays NOTSTARTED until BitmapLoadTask.onLoaded
	 * sets SUCCESS or PageHolder.onFailed sets FAIL; updateProgressTime and fitPage read it.
	 */
	private enum LoadState { NOTSTARTED , SUCCESS, FAIL };

	/**
	 * Holds one page per playlist item and is also the view that the slide in- and out-animations
	 * run on.
	 */
	ViewPager pager = null;
	PageAdapter pageAdapter = null;
	MenuActionListener currentSlide = null;
	SharedPreferences prefs = null;

	private Vector<Animation> inAnimations;
	private Vector<Animation> outAnimations;
	/**
	 * Derived in onResume from slideDuration in seconds, so "5" gives 5000; updateProgressTime
	 * backdates by this amount.
	 */
	int slideDurationMs = 5000;
	/**
	 * Seconds as a string from the "slide_duration" preference; onResume parses it with
	 * Integer.valueOf, so it must hold a whole number.
	 */
	String slideDuration = "5";
	/**
	 * Known values are "random", "photo_fade", "photo_slide" and "photo_zoom"; loadPreferences
	 * maps "default" to "random".
	 */
	String transition = "random";

	Menu optionsMenu;
	// refs for bottom panel
	View bottomPanel = null;
	View ratingPanel = null;
	/**
	 * Elapsed-realtime of the last user interaction with the controls; hidePanels resets it to 0.
	 */
	long lastTouchTime = 0;
	/**
	 * Elapsed-realtime from which the current slide's display time counts; see updateProgressTime
	 * for how failures backdate it.
	 */
	long lastProgressTime = 0;

	ImageButton prevButton;
	ImageButton nextButton;
	ImageButton pauseButton;
	ImageButton rotateLeftButton;
	ImageButton rotateRightButton;
	private RatingBar ratingBar;
	/**
	 * True from onPause until the next onResume.
	 */
	boolean paused = false;

	private Button dummyButton;
	
	/**
	 * Written by setAutoHide.
	 */
	boolean autoHideEnabled = true;

	protected PlaybackController playbackController = new PlaybackController();

    private CastUiCallback optionsMenuHelper = null;
	private CastManager mediaRouteHelper;
	PlaybackService playbackService = null;

	String fileType = null;
	private boolean launchMode = false;

    DisplayMetrics displayMetrics = null;

	/**
	 * Slideshow running flag, switched only by showPauseIcon and showPlayIcon; when false,
	 * navigation jumps without animations.
	 */
	boolean playing = false;
	/**
	 * Pager page index of the current slide, kept in step with playlist.getPosition(); holders and
	 * tasks compare their own position against it.
	 */
	int currentPosition = 0;

	/**
	 * Created in onCreate and used to pick in- and out-animations.
	 */
	private Random random = null;

	private MenuItem shareMenuItem = null;

	/**
	 * Single-thread executor that runs initialHideRunnable once from onCreate; onDestroy shuts it
	 * down with shutdownNow.
	 */
	ScheduledThreadPoolExecutor executor = null;


	/**
	 * Chosen in onCreate: looked up by id in launch mode, otherwise the shared picture playlist
	 * from BrowsingManager.
	 */
	Playlist playlist = null;
	/**
	 * Created in onCreate before setupViews, because building the adapter's pages can already
	 * offer the current page's load.
	 */
	PriorityBlockingQueue<LoadTask> pendingLoads;

	/**
	 * Pairs an item with its rating; -1 means no rating, and RatingSaveTask ignores negative
	 * ratings.
	 */
	class ImageRatingCommand {
		MediaItem item;
		int rating = -1;
	}
	
	/**
	 * Registered in onStart and unregistered in onStop, together with closeReceiver and
	 * commandReceiver.
	 */
	private BroadcastReceiver themeReceiver = new ThemeChangedReceiver(this);
	private BroadcastReceiver commandReceiver = new AvrTransportReceiver(this);
	/**
	 * Registered in onResume under two intent filters and unregistered in onPause.
	 */
	private BroadcastReceiver cacheReceiver = new ImageBroadcastReceiver(this);
	
	private BroadcastReceiver closeReceiver = new ImagePlayerCloseReceiver(this);
	
	/**
	 * Posted on the pager one second after each onResume.
	 */
	Runnable hideRunnable = new AutoHideRunnable(this);

	private View.OnClickListener playPauseListener = new PlayPauseClickListener(this);
	private View.OnClickListener rotateRightListener = new RotateRightClickListener(this);
	private View.OnClickListener rotateLeftListener = new RotateLeftClickListener(this);
	private final View.OnClickListener nextClickListener = new ImagePlayerNextClickListener(this);
	private final View.OnClickListener prevClickListener = new ImagePlayerPreviousClickListener(this);

	/**
	 * Bound in onResume and unbound in onPause; playbackConnection follows the same pattern.
	 */
	private ServiceConnection audioConnection = new AudioServiceConnection(this);
	
	private ServiceConnection playbackConnection = new ImagePlayerPlaybackServiceConnection(this);
	private final View.OnFocusChangeListener buttonFocusListener = new ImagePlayerControlsFocusListener(this);
	private final View.OnFocusChangeListener controlFocusListener = new InteractionTimeFocusListener(this);
	private final RatingBar.OnRatingBarChangeListener ratingChangeListener = new ImagePlayerRatingChangeListener(this);

	/**
	 * Unsubscribed from playbackService in onPause before that service is unbound.
	 */
	IPlaybackServiceListener playbackListener = new ImagePlayerPlaybackListener(this);

    /**
     * Closes a thumbnail stream and swallows IOException, so a failed close in a finally block
     * cannot replace the decode result or the DropboxException handling.
     */
    private static void closeQuietly(InputStream stream) {
        if (stream == null) return;
        try {
            stream.close();
        } catch (IOException e) {
        }
    }

    /**
     * Shows the text, normally the current item's title, as the action bar title.
     */
    private void showMessage(String message) {
        ActionBarHelper.setTitle(this, message);
    }

    /**
     * Saves the new theme package, then restarts the UI so it is inflated with that theme. The
     * main activity's launch intent is copied before both activities finish, and the copy is
     * started. If no main activity instance exists, this activity only finishes.
     */
    final void applyCurrentTheme(String message) {
        ThemeHandler.getInstance(getApplicationContext()).setThemePackage(message);

        final Activity mainActivity = MainActivity.getInstance();
        if (mainActivity == null) {
            finish();
        } else {
            final Intent intent = new Intent(mainActivity.getIntent());
            Logger.logDebug("intent: "+intent);
            mainActivity.finish();
            finish();
            startActivity(intent);
        }
    }

    /**
     * Moves the pager to the playlist's position. It scrolls smoothly when paused or on a manual
     * jump; during an animated slideshow step it jumps at once, because the in-animation chosen by
     * resetInAnimations provides the visual transition.
     */
    private void showSlideAt(boolean maintainState) {		
        resetInAnimations(maintainState);  // clear and start from the beginning
		currentPosition = playlist.getPosition();
		pager.setCurrentItem(currentPosition, (!playing)||(!maintainState));
	}

	/**
	 * Run whenever the current item changes: bumps its load count in the background and refreshes
	 * GPS data for USB images.
	 */
	private void refreshCurrentItem() {
		prefetchItem();
		refreshUsbImage();
	}

	/**
	 * Hide the control panels
	 */
	final void hidePanels(boolean show) {
		// Zeroing lastTouchTime marks that there has been no recent interaction; the action bar is
		// shown here, as in toggleControls.
		lastTouchTime = 0;
		bottomPanel.setVisibility(View.INVISIBLE);
		ratingPanel.setVisibility(View.INVISIBLE);
        ActionBarHelper.showActionBar(this);
	}

	/**
	 * Raw AsyncTask that increments the first item's load count in doInBackground; a null first
	 * item yields false and nothing is changed.
	 */
	class PrefetchTask extends AsyncTask {

		protected Boolean prefetch(MediaItem... items) {
			if (items[0] == null) {
				return false;
			}

			items[0].incrementLoadCount(getApplicationContext());
			return true;
		}

		@Override
		protected Object doInBackground(Object[] params) {
			return prefetch((MediaItem[]) params);
		}
	}

	/**
	 * Prefetches only the playlist's current item, never the neighbouring pages.
	 */
	private void prefetchItem() {
		MediaItem item = playlist.getCurrentItem();
		if (null != item) {
			// only prefetch the item that is currently selected
			try {
				// Resolves the AsyncTask class first; if it cannot be found, the error is logged
				// and the prefetch is skipped.
				Class.forName("android.os.AsyncTask");
				PrefetchTask prefetchTask = new PrefetchTask();
				prefetchTask.execute(new MediaItem[]{item});
			} catch (ClassNotFoundException ce) {
				Logger.logError("Could not find asynctask class");
			}
		}
	}
	
	/**
	 * Full-size image load for one pager position. load() fills bitmap or failed, then onLoaded()
	 * applies the result to the page's view, which Android only allows on the UI thread.
	 * onCleared() drops the references without touching views.
	 */
	class BitmapLoadTask extends LoadTask {
		MediaObject item = null;
		PageHolder holder = null;
		Bitmap bitmap = null;
		boolean failed = false;
		BitmapLoadTask(int position) {
			this.position = position;
		}
		@Override
		protected void load() {
			// Cancellation can be set at any time by destroyItem or cancelPendingLoads, so it is
			// rechecked before each expensive step.
			if (isCancelled()) return;
			if (pageAdapter == null) return;
			
			// A null playlist entry leaves item null, and the load returns early a few lines
			// below.
			MediaItem playlistItem = playlist.getItem(position);
			if (playlistItem != null) {
				item = playlistItem;
			}

			// getHolder returns null once the page is no longer a child of the pager, so loads for
			// pages scrolled away stop here.
			holder = pageAdapter.getHolder(position);
			// Only the page being shown announces a transition; neighbouring pages load silently.
			if (holder != null && holder.position == currentPosition) {
				// Notify listeners that the current page is being loaded
				sendTransitioningBroadcast();
			}
			
			if (isCancelled() || holder == null) return;
			
			if (holder == null || holder.photoView == null || item == null) return;

            // The same scale type feeds both the cache key and scaleAndRotateBitmap, so a cached
            // bitmap matches what a fresh decode would produce.
            ImageCacheManager.ScaleType scaleType = ImageCacheManager.ScaleType.FIT;

			// Get Full size image for view
            int imageViewHeight = holder.photoView.getHeight();
            int imageViewWidth = holder.photoView.getWidth();
            // Before layout the view reports 0x0, so the display size is used instead; for
            // example, a 1080x1920 screen gives width 1080 and height 1920.
            if (imageViewHeight <= 0 || imageViewWidth <= 0) {
                imageViewHeight = displayMetrics.heightPixels;
                imageViewWidth = displayMetrics.widthPixels;
            }
            if (isCancelled()) return;

			// The cache key is the thumbnail request for these exact dimensions, so the same item
			// at a different view size is cached separately. playlistItem is non-null here because
			// item is only ever set from it.
			String url= playlistItem.buildThumbnailRequest( imageViewWidth,imageViewHeight, scaleType,
							false).getDiskKey();
			// A cache hit returns with failed still false, so onLoaded shows the cached bitmap.
			bitmap = BitmapLoader.getCachedBitmap(ImagePlayer.this, url);
			if(bitmap != null){
				// found the bitmap in the cache
				return;
			}

            // Sample size 1 decodes at full resolution. For non-Dropbox sources BitmapLoader picks
            // the factor from the source and the view size.
            int sampleSize = 1;
            DropboxAPI.ThumbSize thumbSize = null;
            if (MediaConstants.SourceType.DROPBOX != item.getProvider()) {
				sampleSize = BitmapLoader.computeSampleSizeForSource(
                        item.getDisplayPath(true),
						item.getProvider(),
						item.getMediaType(),
                        imageViewHeight,
                        imageViewWidth,
						item.isContentUri(),
						false);
            } else {
                // Picks the largest Dropbox thumbnail that fits the view in both dimensions. For
                // example, a 1000x700 view fails 1024x768 because 700 < 768, then matches 960x640;
                // a matched thumbnail already fits, so it decodes with sample size 1.
                if (imageViewHeight >= 768 && imageViewWidth >= 1024) {
                    thumbSize = DropboxAPI.ThumbSize.BESTFIT_1024x768;
                } else if (imageViewHeight >= 640 && imageViewWidth >= 960) {
                    thumbSize = DropboxAPI.ThumbSize.BESTFIT_960x640;
                } else if (imageViewHeight >= 480 && imageViewWidth >= 640) {
                    thumbSize = DropboxAPI.ThumbSize.BESTFIT_640x480;
                } else if (imageViewHeight >= 320 && imageViewWidth >= 480) {
                    thumbSize = DropboxAPI.ThumbSize.BESTFIT_480x320;
                } else if (imageViewHeight >= 240 && imageViewWidth >= 320) {
                    thumbSize = DropboxAPI.ThumbSize.BESTFIT_320x240;
                }
                // The view is smaller than 320x240, so the largest thumbnail is fetched and its
                // bounds are measured to compute a down-sampling factor. If there is no session,
                // or a DropboxException occurs, the sample size stays at 1.
                if (thumbSize == null) {
                    thumbSize = DropboxAPI.ThumbSize.BESTFIT_1024x768;
                    DropboxAPI<AndroidAuthSession> api = DropboxManager.getInstance().getSession();
                    if (null != api) {
                        try {
                            // Calculate sample size using dimensions of thumbnail super-size.
                            BitmapFactory.Options options = new BitmapFactory.Options();
                            // Bounds-only decoding reads the dimensions into options without
                            // allocating pixels; the stream is closed in finally whether or not
                            // decoding succeeds.
                            options.inJustDecodeBounds = true;
                            InputStream boundsStream = api.getThumbnailStream(item.getFilePath(), thumbSize, DropboxAPI.ThumbFormat.JPEG);
                            try {
                                BitmapFactory.decodeStream(boundsStream, null, options);
                            } finally {
                                closeQuietly(boundsStream);
                            }
                            int imageArea = imageViewHeight * imageViewWidth;
                            sampleSize = BitmapLoader.computeSampleSize(options, imageViewWidth, imageViewHeight);
                        } catch (DropboxException e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    sampleSize = 1;
                }
            }

            // Retries decoding until it succeeds or the task is cancelled; each OutOfMemoryError
            // doubles the sample size, and every doubling quarters the pixel count.
            while (!isCancelled()) {
                try {
                    if (MediaConstants.SourceType.DROPBOX != item.getProvider()) {
                        bitmap = BitmapLoader.decodeBitmap(
                                ImagePlayer.this,
                                item.getDisplayPath(true),
                                item.getMediaType(),
                                item.getProvider(),
                                item.isContentUri(),
                                sampleSize,
								displayMetrics.densityDpi,
                                false,
                                false);
                    } else {
                        DropboxAPI<AndroidAuthSession> api = DropboxManager.getInstance().getSession();
                        if (null != api) {
                            try {
                                // Equal inDensity and inTargetDensity stop BitmapFactory from
                                // rescaling for density, so only inSampleSize shrinks the image;
                                // ARGB_8888 uses 4 bytes per pixel.
                                BitmapFactory.Options options = new BitmapFactory.Options();
                                options.inSampleSize = sampleSize;
                                options.inDensity = displayMetrics.densityDpi;
								options.inTargetDensity = displayMetrics.densityDpi;
                                options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                                InputStream thumbStream = api.getThumbnailStream(item.getFilePath(), thumbSize, DropboxAPI.ThumbFormat.JPEG);
                                try {
                                    bitmap = BitmapFactory.decodeStream(thumbStream, null, options);
                                } finally {
                                    closeQuietly(thumbStream);
                                }
                            } catch (DropboxException e) {
                                // A Dropbox failure ends the load with failed set, so onLoaded
                                // marks the page FAIL through holder.onFailed.
                                e.printStackTrace();
                                bitmap = null;
                                failed = true;
                                return;
                            }
                        }
                    }
                    // Scaling, rotation and caching are skipped if the task was cancelled
                    // meanwhile; the cached copy is stored under the same key that was checked
                    // above, so the next load of this size hits the cache.
                    if (!isCancelled()) {
                        bitmap = BitmapLoader.scaleAndRotateBitmap(bitmap, imageViewWidth, imageViewHeight, scaleType, item.getRotation());
                        BitmapLoader.putBitmapInCache(ImagePlayer.this, bitmap, url);
                    }
                    return;
                } catch (OutOfMemoryError e) {
                    // A cancelled task gives up instead of retrying after running out of memory.
                    if (isCancelled()) return;
                    System.gc();
                    try {
                        Thread.sleep(500);
                        // For example, 1 becomes 2 and then 4 on the next failure; the doubling
                        // sits inside the try, so an interrupted sleep retries with the old value.
                        sampleSize = sampleSize * 2;
                        Logger.logWarning("Increase samplesize by power of 2");
                    } catch (Exception e2) {
                    }
                }
            }
		}

		@Override
		protected void onLoaded() {
			// A null holder means load() returned early or the page went away; only the bitmap
			// reference is dropped.
			if (holder == null || holder.photoView == null) {
				bitmap = null;
				return;
			}
			// Only a live, failed load marks the page FAIL; onFailed also restarts the progress
			// clock if this is the current page.
			if (failed && !isCancelled()) {
				holder.onFailed();
				bitmap = null;
				holder = null;
				return;
			}
			if (bitmap != null && !isCancelled()) {
				
				holder.photoView.setImageBitmap(bitmap);
			} else if (isCancelled()) {
				holder.photoView.setImageBitmap(null);
			}
			holder.state = LoadState.SUCCESS;
			// For the current page, the slide duration starts counting when the full image
			// appears, and listeners learn which item is playing.
			if (holder.position == currentPosition) {
				updateProgressTime();
				sendPlayingBroadcast();
			}
			holder.photoView.invalidate();
			// Zoom stays disabled from instantiateItem until the full-size image has been applied.
			holder.photoView.setZoomEnabled(true);
			// Clearing the holder's task lets PageHolder.onLoaded queue a new load when the
			// preview reloads.
			if (holder.loadTask != null) {
				holder.loadTask = null;
			}
			// The task stops holding the bitmap and the page once the view owns the image.
			bitmap = null;
			holder = null;
		}

		@Override
		protected void onCleared() {
			bitmap = null;
			holder = null;
		}
	}

	/**
	 * GPS refresh applies only to USB images; a SecurityException becomes a long toast instead of
	 * a crash.
	 */
	private void refreshUsbImage() {
		MediaItem item = playlist.getCurrentItem();
		if (item != null && item instanceof MediaItemUSBImage) {
			try {
				((MediaItemUSBImage)item).applyGps(getApplicationContext());
			} catch (SecurityException e) {
				// Let's show a toast indicating there is a problem refreshing the GPS data.
				Toast.makeText(this,R.string.security_exception, Toast.LENGTH_LONG).show();
			}
		}
	}

    /**
     * The adapter must be set before setCurrentItem so the starting position maps to a page;
     * setupControls needs the inflated layout.
     */
    private void setupViews() {
    	setContentView(R.layout.imageplayer);

    	pager = (ViewPager) findViewById(R.id.imagepager);

        // Set PageAdapter
        pageAdapter = new PageAdapter();
        pager.setAdapter(pageAdapter);

        pager.setOnPageChangeListener(new PageChangeListener());

        pager.setPageMargin(20);

        currentPosition = playlist.getPosition();
        pager.setCurrentItem(currentPosition);

        pager.setWillNotCacheDrawing(true);
        // An offscreen limit of 1 keeps at most three pages alive, the current one and one on each
        // side; these are the neighbours that fitPage resets.
        pager.setOffscreenPageLimit(1);

        if (!pager.requestFocus()) {
            Logger.logDebug("failed to set focus");
        }

        pager.setOnKeyListener(new KeyNavigationListener(this));

        // set up bottom panel
        bottomPanel = findViewById(R.id.bottom_panel);
        ratingPanel = findViewById(R.id.rating_panel);
        setupControls();
        // The hidden dummy button gets its own focus listener, separate from the one on the
        // visible controls.
        dummyButton = (Button)findViewById(R.id.dummy_button);
        dummyButton.setOnFocusChangeListener(buttonFocusListener);

        // Filled last; BitmapLoadTask reads it for the fallback view size and for decode density.
        displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
    }

    /**
     * Runs on every onResume, so preference changes take effect when the user returns. With
     * "random" both vectors hold all six animations: fade, zoom and four slides. With "photo_fade"
     * each vector holds only the fade.
     */
    private void loadPreferences() {
    	prefs = PreferenceManager.getDefaultSharedPreferences(this);
    	slideDuration = prefs.getString
    			("slide_duration",
    					slideDuration);
    	transition = prefs.getString
    			("slide_transition",
    					transition);
    	if ("default".equals(transition)) {
    		transition = "random";
    	}
    	
    	inAnimations = new Vector<Animation>();
    	if ("random".equals(transition) || "photo_fade".equals(transition)) {
    		inAnimations.add(AnimationUtils.loadAnimation(this, R.anim.photo_in_fade));
    	} 
    	
    	if ("random".equals(transition) || "photo_slide".equals(transition)) {
    		inAnimations.add(AnimationUtils.loadAnimation(this, R.anim.photo_in_slide_from_top));
    		inAnimations.add(AnimationUtils.loadAnimation(this, R.anim.photo_in_slide_from_bottom));
    		inAnimations.add(AnimationUtils.loadAnimation(this, R.anim.photo_in_slide_from_left));
    		inAnimations.add(AnimationUtils.loadAnimation(this, R.anim.photo_in_slide_from_right));
    	} 
    	
    	if ("random".equals(transition) || "photo_zoom".equals(transition)) {
    		inAnimations.add(AnimationUtils.loadAnimation(this, R.anim.photo_in_zoom));
    	} 
    	
    	outAnimations = new Vector<Animation>();
    	if ("random".equals(transition) || "photo_fade".equals(transition)) {
    		outAnimations.add(AnimationUtils.loadAnimation(this, R.anim.photo_out_fade));
    	}  
    	
    	if ("random".equals(transition) || "photo_zoom".equals(transition)) {
    		outAnimations.add(AnimationUtils.loadAnimation(this, R.anim.photo_out_zoom));
    	} 
    	
    	if ("random".equals(transition) || "photo_slide".equals(transition)) {
        	outAnimations.add(AnimationUtils.loadAnimation(this, R.anim.photo_out_slide_from_top));
        	outAnimations.add(AnimationUtils.loadAnimation(this, R.anim.photo_out_slide_from_bottom));
        	outAnimations.add(AnimationUtils.loadAnimation(this, R.anim.photo_out_slide_from_left));
        	outAnimations.add(AnimationUtils.loadAnimation(this, R.anim.photo_out_slide_from_right));
    	}
    }

    /**
     * Out-animation objects are reused, so they are reset before one is picked at random. Because
     * this activity is the listener, onAnimationEnd then calls showSlideAt(true), which moves the
     * pager and plays an in-animation.
     */
    private void startRandomAnimation() {
    	resetOutAnimations();
    	int animationIndex = random.nextInt(outAnimations.size());
    	Animation a = outAnimations.elementAt(animationIndex);
    	a.setAnimationListener(this);
    	pager.startAnimation(a);
    }
	
	/**
	 * Only acts while playing, and NOTSTARTED leaves the clock alone. SUCCESS restarts it now.
	 * FAIL backdates it by one slide duration, so with 5000 ms the failed slide has already used
	 * its full time.
	 */
	private void updateProgressTime() {
		if (playing && pageAdapter != null) {
			PageHolder holder = pageAdapter.getHolder(currentPosition);
			if (holder != null && holder.state == LoadState.SUCCESS) {
				lastProgressTime = SystemClock.elapsedRealtime();
			} else if (holder != null && holder.state == LoadState.FAIL) {
				lastProgressTime = SystemClock.elapsedRealtime() - slideDurationMs;
			}
		}
	}

	/**
	 * Reads the current item's rating in the background. applyRating runs in onPostExecute on the
	 * UI thread and only sets the bar if that item is still current, so a fast swipe cannot show a
	 * stale rating.
	 */
	class RatingLoadTask extends AsyncTask {

		protected ImageRatingCommand loadRating(MediaItem... items) {
			if (items[0] == null) {
				return null;
			}

			ImageRatingCommand command = new ImageRatingCommand();
			command.item = items[0];
			command.rating = command.item.getIndexFor(getApplicationContext());

			return command;
		}

		protected void applyRating(ImageRatingCommand command) {
			MediaItem item = playlist.getCurrentItem();
			if (command != null && command.item == item) {
				ratingBar.setRating(command.rating);
				ratingBar.invalidate();
			}
		}

		@Override
		protected Object doInBackground(Object[] params) {
			return loadRating((MediaItem[]) params);
		}

		@Override
		protected void onPostExecute(Object result) {
			applyRating((ImageRatingCommand)result);
		}
	}

    /**
     * Writes a rating in the background; a null command returns false, and a null item or negative
     * rating is not written.
     */
    class RatingSaveTask extends AsyncTask {

        protected Boolean saveRating(ImageRatingCommand... commands) {
            if (commands[0] == null) {
                return false;
            }
            MediaItem item = commands[0].item;
            int rating = commands[0].rating;
            if (item != null && rating >= 0) {
                item.setIndex(getApplicationContext(), rating);
            }
            return true;
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return saveRating((ImageRatingCommand[])params);
        }
    }

	/**
	 * Skips loading when there is no current item or the layout has no rating bar.
	 */
	private void loadRating() {
		MediaItem item = playlist.getCurrentItem();
		if (item != null && ratingBar != null) {
			try {
				Class.forName("android.os.AsyncTask");
				RatingLoadTask ratingLoadTask = new RatingLoadTask();
				ratingLoadTask.execute(new MediaItem[]{item});
			} catch (ClassNotFoundException ce) {
				Logger.logError("Could not find asynctask class");
			}
		}
	}
	
	/**
	 * Sharing is offered only for USB items that have a file path. shareMenuItem is only set in
	 * onPrepareOptionsMenu, so nothing changes before the menu exists, and any Throwable hides the
	 * item.
	 */
	private void updateShareVisibility() {
		MediaItem item = playlist.getCurrentItem();
		MenuItem share = shareMenuItem;
		
		try {
			if (share != null) {
				if (item == null || item.getFilePath() == null) {
					shareMenuItem.setVisible(false);
				} else {
					shareMenuItem.setVisible(item.getProvider() == MediaConstants.SourceType.USB);
				}
			}
		} catch (Throwable t) {
			shareMenuItem.setVisible(false);
		}
	}
	
    /**
     * Every control is optional in the layout. Each present button gets its click listener, the
     * shared focus listener that records interaction time, and a themed drawable when the theme
     * supplies one. The pause button starts with the play icon.
     */
    private void setupControls() {
    	ImageView compatLine = (ImageView)findViewById(R.id.np_above_highlighted_line);
    	LinearLayout compatLL = (LinearLayout)findViewById(R.id.np_linear_layout);
    	BackgroundStrategy bs = BackgroundStrategies.getStrategy();
        bs.setBackground(compatLine, R.color.highlighted_line_above);
        bs.setBackground(compatLL, R.drawable.background_media_control_selector);

        pauseButton = (ImageButton)findViewById(R.id.pause);
        
		if(pauseButton != null){
			pauseButton.setFocusable(true);
			pauseButton.setOnClickListener(playPauseListener);
			pauseButton.setOnFocusChangeListener(controlFocusListener);
			Drawable d = ThemeHandler.getInstance(getApplicationContext()).getDrawable(R.drawable.ic_mc_play_selector);
			if (d != null) {
				pauseButton.setImageDrawable(d);
			}
			bs.setBackground(pauseButton, R.drawable.button_background_square);
		}
		
		nextButton = (ImageButton)findViewById(R.id.next);
		
		if (nextButton != null) {
			nextButton.setOnClickListener(nextClickListener);
			nextButton.setOnFocusChangeListener(controlFocusListener);
			Drawable d = ThemeHandler.getInstance(getApplicationContext()).getDrawable(R.drawable.ic_mc_skip_forward_selector);
			if (d != null) {
				nextButton.setImageDrawable(d);
			}
			bs.setBackground(nextButton, R.drawable.button_background_square);
		}

		prevButton = (ImageButton)findViewById(R.id.prev);
		if (prevButton != null) {
			prevButton.setOnClickListener(prevClickListener);
			prevButton.setOnFocusChangeListener(controlFocusListener);
			Drawable d = ThemeHandler.getInstance(getApplicationContext()).getDrawable(R.drawable.ic_mc_skip_backward_selector);
			if (d != null) {
				prevButton.setImageDrawable(d);
			}
			bs.setBackground(prevButton, R.drawable.button_background_square);
		}

		rotateLeftButton = (ImageButton)findViewById(R.id.rotate_left);
		if (rotateLeftButton != null) {
			rotateLeftButton.setOnClickListener(rotateLeftListener);
			rotateLeftButton.setOnFocusChangeListener(controlFocusListener);
			Drawable d = ThemeHandler.getInstance(getApplicationContext()).getDrawable(R.drawable.ic_mc_rotate_left_selector);
			if (d != null) {
				rotateLeftButton.setImageDrawable(d);
			}
			bs.setBackground(rotateLeftButton, R.drawable.button_background_square);
		}
		
		rotateRightButton = (ImageButton)findViewById(R.id.rotate_right);
		if (rotateRightButton != null) {
			rotateRightButton.setOnClickListener(rotateRightListener);
			rotateRightButton.setOnFocusChangeListener(controlFocusListener);
			Drawable d = ThemeHandler.getInstance(getApplicationContext()).getDrawable(R.drawable.ic_mc_rotate_right_selector);
			if (d != null) {
				rotateRightButton.setImageDrawable(d);
			}
			bs.setBackground(rotateRightButton, R.drawable.button_background_square);
		}

        ratingBar = (RatingBar)findViewById(R.id.ratings);
        if(ratingBar != null) {
            ratingBar.setOnFocusChangeListener(controlFocusListener);
            ratingBar.setOnRatingBarChangeListener(ratingChangeListener);
        }
    }

    /**
     * Doubles as the stop switch: clearing playing stops animated navigation and progress updates.
     */
    final void showPlayIcon() {
        playing = false;
		Drawable d = ThemeHandler.getInstance(getApplicationContext()).getDrawable(R.drawable.ic_mc_play_selector);
		if (d != null) {
			pauseButton.setImageDrawable(d);
		} else {
			pauseButton.setImageResource(R.drawable.ic_mc_play_selector);
		}
	}

    /**
     * Doubles as the start switch, and restarts the progress clock so the current slide gets a
     * full duration.
     */
    final void showPauseIcon() {
        playing = true;
		lastProgressTime = SystemClock.elapsedRealtime();
		Drawable d = ThemeHandler.getInstance(getApplicationContext()).getDrawable(R.drawable.ic_mc_pause_selector);
		if (d != null) {
			pauseButton.setImageDrawable(d);
		} else {
			pauseButton.setImageResource(R.drawable.ic_mc_pause_selector);
		}
	}

	/**
	 * Records the interaction time, then shows the panels or hides both of them.
	 */
	final void toggleControls() {
		lastTouchTime = SystemClock.elapsedRealtime();
		if (bottomPanel.getVisibility() != View.VISIBLE) {
			showPanels();
		} else {
			bottomPanel.setVisibility(View.INVISIBLE);
			ratingPanel.setVisibility(View.INVISIBLE);
            ActionBarHelper.showActionBar(this);
		}
	}

	private void sendTransitioningBroadcast() {
        Intent broadcast = new Intent("com.selteza.android.mediaplayer.facade.image.transitioning");
        getApplicationContext().sendBroadcast(broadcast);
    }
    
	private void sendStoppedBroadcast() {
        Intent broadcast = new Intent("com.selteza.android.mediaplayer.facade.image.stopped");
        broadcast.putExtra("com.selteza.android.mediaplayer.facade.facade_stopped_flag", "com.selteza.android.mediaplayer.facade.facade_stopped_flag");
        getApplicationContext().sendBroadcast(broadcast);
	}
	
	/**
	 * The current item is cast to Parcelable to go in the extra, so a non-Parcelable item makes
	 * the cast throw.
	 */
	private void sendPlayingBroadcast() {
		Intent broadcast = new Intent("com.selteza.android.mediaplayer.facade.image.playing");
		broadcast.putExtra("com.selteza.android.mediaplayer.facade.facade_playing_item", (Parcelable) playlist.getCurrentItem());
		getApplicationContext().sendBroadcast(broadcast);
	}

	/**
	 * Rotation steps by 90 degrees, for example 270 + 90 = 360 % 360 = 0. Any result that is not a
	 * right angle, such as 45 + 90 = 135, is reset to 0, and the value is stored through
	 * setAspectRatio.
	 */
	final void rotateClockwise() {
    	MediaItem item = playlist.getCurrentItem();
    	if (item == null) return;
    	int rotation = ((int)item.getRotation() + 90) % 360;
    	if (rotation != 0 && rotation != 90 && rotation != 180 && rotation != 270) rotation = 0;    			    	
    	item.setAspectRatio(rotation);
	}

    final void rotateCounterClockwise() {
    	MediaItem item = playlist.getCurrentItem();
    	if (item == null) return;
    	// Java's % keeps the sign, so 0 - 90 gives -90, which becomes 270 after adding 360.
    	int rotation = ((int)item.getRotation() - 90) % 360;
    	if (rotation < 0) rotation += 360;
    	if (rotation != 0 && rotation != 90 && rotation != 180 && rotation != 270) rotation = 0;    			    	
    	item.setAspectRatio(rotation);
	}
       
    /**
     * Steps the playlist cursor forward with the same call that onPageSelected loops on. When
     * playing and keeping state, the pager moves only after the out-animation ends; otherwise it
     * jumps now.
     */
    public void showNext(boolean maintainState){
		playlist.removeMatching(Direction.DIRECTION_FORWARD);
		refreshCurrentItem();
		if(playing && maintainState) {
			startRandomAnimation();
		} else {
			showSlideAt(maintainState);
		}
		updateShareVisibility();
    }
    
    /**
     * Mirror of showNext, stepping the cursor backward.
     */
    public void showPrevious(boolean maintainState) {
		playlist.removeMatching(Direction.DIRECTION_BACKWARD);
		refreshCurrentItem();
		if(playing && maintainState) {
			startRandomAnimation();
		} else {
			showSlideAt(maintainState);
		}
		updateShareVisibility();
    }
    
    /**
     * Animation objects are reused between slides, so each is cancelled and reset. Start time
     * START_ON_FIRST_FRAME makes it restart when next drawn. Only an animated slideshow step gets
     * a random in-animation; manual jumps clear the pager's animation.
     */
    public void resetInAnimations(boolean maintainState) {
    	// Animation objects are reused between slides, so each is cancelled and reset. Start time
    	// START_ON_FIRST_FRAME makes it restart when next drawn.
    	for (Animation a : inAnimations) {
    		a.cancel();
    		a.reset();
    		a.setStartTime(Animation.START_ON_FIRST_FRAME);
    	}
    	if (maintainState && playing) {
        	int animationIndex = random.nextInt(inAnimations.size());
        	pager.setAnimation(inAnimations.elementAt(animationIndex));
    	} else {
    		pager.setAnimation(null);
    	}
    }
    
    public void resetOutAnimations() {
    	for (Animation a : outAnimations) {
    		a.cancel();
    		a.reset();
    		a.setStartTime(Animation.START_ON_FIRST_FRAME);
    	}
    }

    /**
     * Focusing the pause button puts key navigation on the controls as soon as they appear.
     */
    public void showPanels() {
		bottomPanel.setVisibility(View.VISIBLE);
		ratingPanel.setVisibility(View.VISIBLE);
		pauseButton.requestFocus();
        ActionBarHelper.configureActionBar(this, ActionBar.NAVIGATION_MODE_STANDARD);
    }

	public void setAutoHide(boolean enabled) {
		autoHideEnabled = enabled;
	}

	/**
	 * The out-animation has finished, so the pager can now move to the new position with an
	 * in-animation.
	 */
	@Override
    public void onAnimationEnd(Animation animation) {
		showSlideAt(true);
	}

	@Override
	public void onAnimationRepeat(Animation animation) { }

	@Override
	public void onAnimationStart(Animation animation) { }

	@Override
	protected void onCreate(android.os.Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		int themeId = ThemeHandler.getInstance(getApplicationContext()).resolveVariantId(R.style.aViaMediaPlayerThemeNowPlaying);
		// A negative id means there is no theme variant, and the manifest theme is kept.
		if (themeId >= 0) setTheme(themeId);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		ActionBarHelper.showActionBar(this);
		
		random = new Random();
		
		// Full-screen mode hides the status bar for the slideshow.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN); 

		Bundle extras = getIntent().getExtras();

        UUID playlistId = null;
		String uuidString = extras.getString("playlist_id");
		if (uuidString != null) {
			// UUID.fromString throws IllegalArgumentException on a malformed id.
			playlistId = UUID.fromString(uuidString);
		}

		fileType = extras.getString("fileType");

		// Launch mode uses the playlist named by the intent and treats the content as images.
		if("LaunchMode".equals(fileType)){
			launchMode = true;
			fileType = "Image";
            if (playlistId != null) {
                playlist = BrowsingManager.getInstance().getPlaylist(playlistId);
            }
		} else {
			playlist = BrowsingManager.getInstance().getOrCreatePlaylist(MediaConstants.MediaType.PICTURE);
		}
		refreshCurrentItem();

		executor = new ScheduledThreadPoolExecutor(1);
			
		pendingLoads = new PriorityBlockingQueue<LoadTask>(5, new ItemComparator());
		
		setupViews();
		
		// Runs initialHideRunnable once on the executor thread rather than on the UI thread.
		executor.execute(initialHideRunnable);

		// Released in onPause and refreshed in onResume.
		mediaRouteHelper = AviaTheApp.getInstance().getCastManager(this);
	}

	/**
	 * A field initializer, so the runnable exists before onCreate hands it to the executor.
	 */
	Runnable initialHideRunnable = new CommandQueueRunnable(this);
	
	 
    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
    	// onResume usually creates the CastUiCallback before the menu exists, so the menu is
    	// handed to it here once inflated; the media route button is registered with the cast
    	// manager.
    	getMenuInflater().inflate(R.menu.base_nowplaying_menu, menu);

		MenuHelper.setupMenu(this, menu);

		MediaRouteButton mediaRouteButton = (MediaRouteButton) android.support.v4.view.MenuItemCompat.getActionView(menu.findItem(R.id.media_route_menu_item));
		AviaTheApp.getInstance().getCastManager(this).addMediaRouteButton(mediaRouteButton);

		this.optionsMenu = menu;
		if (null != this.optionsMenuHelper) {
			this.optionsMenuHelper.setMenu(menu);
		}

		ThemeHandler.getInstance(this).setMenuIcons(menu);

    	return super.onCreateOptionsMenu(menu);
    }
    
    /**
     * Both listeners are attached to every page's image view in instantiateItem.
     */
    private final PhotoViewAttacher.OnPhotoTapListener photoTapListener = new ViewTapListener( this);
    private PhotoViewAttacher.OnMatrixChangedListener matrixChangeListener = new PhotoMatrixChangeListener( this);

    @Override
    protected void onDestroy() {
    	// Loads are cancelled and the adapter is nulled before teardown, so any later load()
    	// returns at its pageAdapter check. Listeners then get the stopped broadcast, and
    	// shutdownNow interrupts the executor thread.
    	if (pageAdapter != null) {
    		pageAdapter.cancelPendingLoads();
    		pageAdapter = null;
    	}
    	super.onDestroy();
    	sendStoppedBroadcast();
    	executor.shutdownNow();
    }

	@Override
	public boolean onGenericMotionEvent(MotionEvent event) {
		// Mouse-style hover shows the panels and counts as interaction; returning false lets the
		// event continue to other handlers.
		if ((event.getSource() & InputDevice.SOURCE_CLASS_POINTER) != 0) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_HOVER_MOVE:
			case MotionEvent.ACTION_HOVER_ENTER:
				lastTouchTime = SystemClock.elapsedRealtime();
				if(bottomPanel.getVisibility() != View.VISIBLE){
					showPanels();
				}
				break;
			default:
				break;
			}
		}		
		return false;
	}

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
      	// Media next and previous keys jump without animation. Play/pause and space toggle playing
      	// only when the playlist is not empty. Other keys fall through to the default handling.
      	boolean processed = false;
       	switch (keyCode) {
       	case KeyEvent.KEYCODE_MEDIA_NEXT:
       	case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
       		processed = true;
			showNext(false);
			break;            		
       	case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
       	case KeyEvent.KEYCODE_MEDIA_REWIND:
       		processed = true;
			showPrevious(false);
			break;
       	case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
       	case KeyEvent.KEYCODE_MEDIA_PLAY:
       	case KeyEvent.KEYCODE_MEDIA_PAUSE:
       	case KeyEvent.KEYCODE_SPACE:
       		processed = true;
			lastTouchTime = SystemClock.elapsedRealtime();
            if (playlist.getSize() != 0) {
                if (playing) {
                    showPlayIcon();
                } else {
                    showPauseIcon();
                }
            }
       		break;    		       		
       	}
		if (!processed) {
			return super.onKeyDown(keyCode, event);
		} else {
			return true;
		}
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        // Up navigation returns to the parent activity declared for this task.
        case android.R.id.home:
			NavUtils.navigateUpFromSameTask(this);
			return true;
        // Shares the current item, if there is one; the menu item is consumed either way.
        case R.id.share_item:
    		MediaItem current = playlist.getCurrentItem();
    		if (current != null) {
	    		ShareUtils.shareMedia(current, this);
    		}
    		return true;
        case R.id.go_pro:
            StoreManager.getInstance((Context) this).startPurchase(this);
            return true;
        case R.id.settings:
            startActivity(new Intent(getApplicationContext(), PrefsPage1.class));
            return true;
        case R.id.help:
            // Opens the help URL from string resources in whatever app handles ACTION_VIEW.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(this.getString(R.string.help_url))));
            return true;
        default:
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onPause() {
        // Reverses onResume. unbindService throws IllegalArgumentException for a connection that
        // is not bound, so each unbind is wrapped separately. The listener is unsubscribed before
        // its service is unbound, and the cast callback added in onResume is removed.
        super.onPause();

    	unregisterReceiver(cacheReceiver);
    	pager.setKeepScreenOn(false);
    	paused = true;
    	
    	playbackController.disconnect();
        try{
            unbindService(audioConnection);
     
        }catch(IllegalArgumentException e){
            Logger.logInfo("Tried to unbind, service not registered.");
        }
        if(playbackService != null){
        	playbackService.unsubscribe(playbackListener);
        	playbackService = null;
        }
        try{
        	unbindService(playbackConnection);
        }catch(IllegalArgumentException e){
            Logger.logInfo("Tried to unbind, service not registered.");
        }
        mediaRouteHelper.release();

        ((AviaTheApp)this.getApplicationContext()).getCastManager(this).removeCallback(this.optionsMenuHelper);

    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
    	// The share item is looked up on every preparation so updateShareVisibility always has the
    	// live menu item; returning true keeps the menu shown.
    	super.onPrepareOptionsMenu(menu);
			
		shareMenuItem = menu.findItem(R.id.share_item);
		
		updateShareVisibility();

		MenuHelper.setupMenu(this, menu);
		
		this.optionsMenu = menu;
		if (null != this.optionsMenuHelper) {
			this.optionsMenuHelper.setMenu(menu);
		}
		
    	return true;
    }

    @Override
    public void onResume() {
    	Intent intent = new Intent(this, AudioService.class);
    	bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);

		intent = new Intent(this, PlaybackService.class);
		bindService(intent, playbackConnection, Context.BIND_AUTO_CREATE);
		
		registerReceiver(cacheReceiver, new IntentFilter("com.selteza.android.image.cached"));
		registerReceiver(cacheReceiver, new IntentFilter("com.selteza.android.mediaplayer.invalidate_options_menu_intent"));


    	super.onResume();
        loadPreferences();

        // For example, "10" becomes 10000 ms; a non-numeric preference makes Integer.valueOf throw
        // NumberFormatException.
        slideDurationMs = Integer.valueOf(slideDuration) * 1000; 
        pager.postDelayed(hideRunnable, 1000);
        
    	pager.setKeepScreenOn(true);
    	
    	paused =  false;
    	updateShareVisibility();
    	MediaItem item = playlist.getCurrentItem();
    	if(item == null){
            String msg = String.format("Error: could not find playlist id");
            Logger.logErrorWithReport(msg, null, true);

    		finish();
    	}else{
			loadRating();
			showMessage(item.getTitle());
		}

		// The previous callback is cleared of its activity and menu references before a new one is
		// registered, so only one callback per resume is added to the cast manager.
		this.mediaRouteHelper.refresh();

        // Replace the old optionsMenuHelper with a new one for this activity and menu
        if (null != this.optionsMenuHelper) {
                this.optionsMenuHelper.setActivity((Activity)null); // Clear the references.
                this.optionsMenuHelper.setMenu((Menu)null);
                this.optionsMenuHelper = null;
        }
        this.optionsMenuHelper = new CastUiCallback(this, this.optionsMenu);

        ((AviaTheApp)this.getApplicationContext()).getCastManager(this).addCallback(this.optionsMenuHelper);
    }

    @Override
    public void onStart(){
    	super.onStart();
    	PlaybackServiceLocalBackend.getInstance().setLocalPlaybackOnNowPlayingScreen(true);
    	registerReceiver(themeReceiver, new IntentFilter("com.selteza.android.utils.theme.changed"));
    	registerReceiver(closeReceiver, new IntentFilter("com.selteza.android.imageplayer.close"));
    	
    	//register broadcast receiver for commands from AVR Transport
        IntentFilter commandFilter = new IntentFilter();
        commandFilter.addAction("com.selteza.android.avrtansport.command.play");
        commandFilter.addAction("com.selteza.android.avrtansport.command.pause");
        commandFilter.addAction("com.selteza.android.avrtansport.command.previous");
        commandFilter.addAction("com.selteza.android.avrtansport.command.next");
        commandFilter.addAction("com.selteza.android.avrtansport.command.stop");
        commandFilter.addAction("com.selteza.android.avrtansport.command.seek");
        registerReceiver(commandReceiver, commandFilter);

		AnalyticsTracker.onActivityStart(this);
    }
    
    @Override
    public void onStop(){
    	super.onStop();
    	// All three receivers are unregistered inside one try, because Android throws
    	// IllegalArgumentException for a receiver that is not registered.
    	PlaybackServiceLocalBackend.getInstance().setLocalPlaybackOnNowPlayingScreen(false);

    	try{
    		unregisterReceiver(themeReceiver);
    		unregisterReceiver(closeReceiver);
        	unregisterReceiver(commandReceiver);
    	}catch(IllegalArgumentException e){
            Logger.logInfo("IllegalArgumentException in unregisterReceiver: Receiver was not registered. We must catch this exception as Android does not provide a means to test whether a receiver is registered.");
    	}

		AnalyticsTracker.onActivityStop(this);
    }
	
	/**
	 * Orders pendingLoads, whose head is the smallest element. The result depends only on task1:
	 * with currentPosition 5, a task at 5 gives -1 (first), a task at 3 gives 1 (later), and a
	 * task at 6 gives 0.
	 */
	public class ItemComparator implements Comparator {
		
		public int compareTasks(LoadTask task1, LoadTask task2) {
            int returnValue = 0;

            if (task1.position == currentPosition) {
                returnValue = -1;
            } else if (task1.position < currentPosition) {
                returnValue = 1;
            }

            return returnValue;
		}

		@Override
		public int compare(Object object1, Object object2) {
			LoadTask task1 = (LoadTask)object1;
			LoadTask task2 = (LoadTask)object2;
			
			return compareTasks(task1, task2);
		}
	}

    /**
     * Reacts to swipes and setCurrentItem. It syncs currentPosition and the playlist cursor,
     * refreshes the broadcast, rating, progress clock, share item and title, and resets the
     * neighbouring pages to their fitted minimum scale so a returned-to page is not left zoomed.
     */
    private class PageChangeListener extends ViewPager.SimpleOnPageChangeListener {
    	int previousPosition;

    	private void fitPage(int position) {
			PageHolder holder = pageAdapter.getHolder(position);
			if ((holder != null) && (holder.state == LoadState.SUCCESS) && (holder.photoView != null)) {
                holder.photoView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                holder.photoView.setScale(holder.photoView.getMinimumScale());
			}
    	}

		@Override
		public void onPageSelected(int position) {
    		// previousPosition is written here and not read anywhere in this listener.
    		previousPosition = currentPosition;
			currentPosition = position;
			if (pageAdapter != null) {

				PageHolder holder = pageAdapter.getHolder(currentPosition);
				if ((holder != null) && (holder.state == LoadState.SUCCESS) && (holder.photoView != null)) {
	                holder.photoView.setScaleType(ImageView.ScaleType.FIT_CENTER);
				}
				
				if (position >= 0) {
					// Steps the playlist one item at a time toward the page; for example, cursor 2
					// and page 4 take two forward steps. The size check keeps a page past the
					// playlist's end from looping.
					while (playlist.getPosition() < position && position < playlist.getSize()) {
						playlist.removeMatching(Direction.DIRECTION_FORWARD);
					}
					while (playlist.getPosition() > position && position < playlist.getSize()) {
						playlist.removeMatching(Direction.DIRECTION_BACKWARD);
					}
				}
				
	            sendPlayingBroadcast();

	            loadRating();
	            updateProgressTime();
	        	
	        	updateShareVisibility();

				showMessage(playlist.getCurrentItem().getTitle());

				fitPage(currentPosition + 1);
				fitPage(currentPosition -1);
			}

		}
    }

	/**
	 * Keeps one PageHolder per live position in a ConcurrentHashMap, because BitmapLoadTask.load
	 * reads it through getHolder. count is cached, so the pager sees a new playlist size only
	 * after notifyDataSetChanged.
	 */
	class PageAdapter extends PagerAdapter {
		Map<Integer, PageHolder> holders = new ConcurrentHashMap<Integer, PageHolder>();
		private int count = playlist.getSize();

	    /**
	     * Returns the holder only while its container is a child of the pager; detached pages
	     * return null, which stops their loads.
	     */
	    protected PageHolder getHolder(int position) {
	    	PageHolder holder = holders.get(position);
	    	if (holder != null) {
		    	for (int i = 0; i < pager.getChildCount(); i++) {
					if (isViewFromObject(pager.getChildAt(i), holder.container)) {
						return holder;
					}
				}
	    	}
	    	return null;
	    }

		/**
		 * Flags every queued or running load as cancelled; the tasks notice the flag at their next
		 * isCancelled check.
		 */
		public void cancelPendingLoads() {
			for (PageHolder holder : holders.values()) {
				if (holder != null && holder.loadTask != null) {
        			holder.loadTask.setCancelled(true);
        			holder.loadTask = null;
        		}
			}
		}

	    @Override
    	public void destroyItem(ViewGroup container, int position, Object object) {
	    	((ViewPager) container).removeView((FrameLayout) object);


	    	// Removes the page's holder. A pending load is cancelled and the holder's view
	    	// references are cleared, then the lazy view's media object is cleared so it releases
	    	// its image.
	    	PageHolder holder = holders.remove((Integer)position);
    		if(holder.loadTask != null){
    			holder.loadTask.setCancelled(true);
    			holder.loadTask = null;

    			holder.photoView = null;
    			holder.spinner = null;
    			holder.container = null;

    		}

    		((ZoomableLazyLoadImageView)((FrameLayout) object).findViewById(R.id.lliv)).setMediaObject(null, ImageCacheManager.ScaleType.FIT, true);
    	}

		@Override
		public void finishUpdate(ViewGroup container) { }
		
		@Override
        public int getCount() {
			return count;
	    }

	    @Override
    	public Object instantiateItem(ViewGroup container, int position) {
	    	LayoutInflater inflater = (LayoutInflater) ImagePlayer.this.getSystemService(LAYOUT_INFLATER_SERVICE);
	        View view = inflater.inflate(R.layout.imageplayer_item, null);
	        PageHolder holder = new PageHolder();
	        holder.bindViews(view);
	        holder.photoView.setImageLoadedListener(holder);
	        holder.photoView.setZoomEnabled(false);
	        MediaItem item = playlist.getItem(position);
	        holder.photoView.setMediaObject(item, ImageCacheManager.ScaleType.FIT, true);
	        holder.photoView.setOnPhotoTapListener( photoTapListener);
	        holder.photoView.setOnMatrixChangeListener( matrixChangeListener);
	        holder.setCaption("Loading \"" + item.getTitle() + "\"");

            holder.position = position;
	        holders.put(position, holder);
	        ((ViewPager) container).addView(view, 0);

            if (holder.position == currentPosition) {
                holder.loadTask = new BitmapLoadTask(holder.position);
                pendingLoads.offer(holder.loadTask);
            }
	        return view;
	    }
		
		@Override
    	public boolean isViewFromObject(View view, Object object) {
	        return view == ((FrameLayout) object);
	    }

        /**
         * Refreshes the cached count from the playlist before telling the pager that the data
         * changed.
         */
        public void notifyDataSetChanged() {
			count = playlist.getSize();
			super.notifyDataSetChanged();
		}

		/**
		 * Page state is not saved or restored; the pager rebuilds its pages from the playlist.
		 */
		@Override
		public void restoreState(Parcelable state, ClassLoader cl) {	}

		@Override
		public Parcelable saveState() {	return null; }

		@Override
		public void startUpdate(ViewGroup container) { }
	}

	/**
	 * Per-page view references and load state. It also serves as the preview callback for the lazy
	 * image view, and BitmapLoadTask reports failures to it through onFailed.
	 */
	class PageHolder implements ImageLoadCallback{

		private FrameLayout container = null;
		ZoomableLazyLoadImageView photoView = null;
		LinearLayout spinner = null;
		BitmapLoadTask loadTask = null;
		LoadState state = LoadState.NOTSTARTED;
		int position = -1;

		/**
		 * Preview finished: hides the spinner and queues a full-size load unless one is already
		 * pending, so repeated preview callbacks do not stack loads.
		 */
		@Override
		public void onLoaded() {
			if(spinner != null){
				spinner.setVisibility(View.GONE);
			}
			// Queue the full size image load if none is pending
			try{
				if(loadTask == null){
                    loadTask = new BitmapLoadTask(position);
                    if(loadTask != null){
                        pendingLoads.offer(loadTask);
                    }
				}
			}catch (Exception e){
				Logger.logError("Failed to download the full size image " + e);
			}
		}

		/**
		 * The spinner stays visible until the preview reports that it has loaded.
		 */
		public void bindViews(View view) {
			container = (FrameLayout) view;
			if (container != null) {
				photoView = (ZoomableLazyLoadImageView) container.findViewById(R.id.lliv);
				spinner = (LinearLayout)container.findViewById(R.id.loading_spinner);
				spinner.setVisibility(View.VISIBLE);
			}
		}

		public void setCaption(String caption) {
			if (container != null) {
				TextView textView = (TextView) container.findViewById(R.id.textview);
				if (textView != null) {
					textView.setText(caption);
				}
			}
		}

		@Override
		public void onFailed() {
			state = LoadState.FAIL;
            if (position == currentPosition) {
                updateProgressTime();
            }
            if(loadTask != null){
                loadTask = null;
            }
		}
	}

	/**
	 * Base for queued loads: the pager position, used by ItemComparator and getHolder, plus a
	 * cancel flag that subclasses check between steps.
	 */
	abstract class LoadTask {
		int position;
		private boolean cancelled = false;
		protected void setCancelled(boolean state) { 
			cancelled = state;
		}
		
		protected boolean isCancelled() { 
			return cancelled; 
		}
		protected abstract void load();
		protected abstract void onLoaded();
		protected abstract void onCleared();
	}

}
