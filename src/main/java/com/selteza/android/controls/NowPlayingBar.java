/*
 * Shows the current media item in a bar and turns its previous, play/pause and next buttons into
 * commands on a playback controller, which comes from a weakly held provider. The bar registers
 * with the playback service as a listener. The service's state, item, backend and position
 * callbacks update shared fields such as the current item, playback state and active flag, then
 * call refresh or the progress and icon setters. refresh, setProgress and updatePlayPauseIcon
 * re-post themselves to the main looper when called from another thread. start enables broadcasts,
 * progress ticks and the subscription, and stop tears them down again; a subscription stays
 * pending until the provider yields a service.
 */
package com.selteza.android.controls;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selteza.android.background.BackgroundStrategies;
import com.selteza.android.background.BackgroundStrategy;
import com.selteza.android.drawable.ThemeException;
import com.selteza.android.drawable.ThemeHandler;
import com.selteza.android.imagecache.ImageCacheManager;
import com.selteza.android.logging.Logger;
import com.selteza.android.constants.MediaConstants;
import com.selteza.android.mediaplayer.R;
import com.selteza.android.mediaplayer.listeners.NowPlayingListener;
import com.selteza.android.mediaplayer.ui.activities.MainActivity;
import com.selteza.android.playback.PlaybackController;
import com.selteza.android.playbackservice.IPlaybackServiceListener;
import com.selteza.android.playbackservice.PlaybackService;
import com.selteza.android.playbackservice.PlaybackServiceLocalBackend;
import com.selteza.android.playbackservice.PlaybackState;
import com.selteza.android.structure.MediaItem;

import java.lang.ref.WeakReference;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Provides a now playing bar which also acts as playback controls for the media player.
 */
public class NowPlayingBar extends LinearLayout implements IPlaybackServiceListener {

	/**
	 * Supplies the controller and service on demand. The bar holds it only through a weak
	 * reference, so once the provider is collected, both lookups in the bar return null.
	 */
	public static interface PlaybackProvider {
		public PlaybackController getPlaybackSession();

		public PlaybackService getPlaybackService();
	}

	Context context = null;
	/**
	 * Set by start after registering the broadcast receiver and cleared by stop, so repeated start
	 * calls do not register it again.
	 */
	private boolean receiversRegistered = false;
	/**
	 * When false, refresh hides the bar and skips the remote-cast display, whatever the playback
	 * state.
	 */
	private boolean allowedToBeVisible = true;
	/**
	 * Notified when the icon, texts or surrounding layout are tapped; while null, those taps do
	 * nothing.
	 */
	NowPlayingListener nowPlayingListener = null;
	private LinearLayout barLayout = null;
	private LazyLoadImageView iconView = null;
	private TextView titleView = null;
	private TextView artistView = null;
	private TextView castDeviceView = null;
	private LinearLayout mediaButtonsLayout = null;
	/**
	 * Item last reported by the service. It drives the remote-backend display, and it decides
	 * whether progress is shown: pictures and a null item get 0 of 100. stop and playback
	 * completion clear it.
	 */
	private MediaItem mediaItem = null;
	/**
	 * True while registered with the service; it keeps subscribeToService and subscribeIfReady
	 * from subscribing twice.
	 */
	private boolean subscribed = false;
	/**
	 * Marks a subscribe request that is waiting for a service; subscribeIfReady completes it on a
	 * later getPlaybackService call that finds one.
	 */
	private boolean subscribePending = false;
	/**
	 * Derived in onMoveToState and true only for TRANSITIONING and PLAYING; refresh uses it for
	 * the play/pause icon while casting.
	 */
	boolean playbackActive = false;
	/**
	 * True from stop until the next start; while set, refresh suppresses the remote-backend
	 * display.
	 */
	private boolean detached = false;
	/**
	 * Latest state from onMoveToState; together with previousState it decides whether
	 * updatePlayPauseIcon shows the spinner or the pause button.
	 */
	private PlaybackState playbackState;
	private PlaybackState previousState;
	private ProgressBar progressBar = null;
	/**
	 * Single-thread scheduler that runs positionUpdater every 250 ms; start replaces it each time
	 * and stop shuts it down.
	 */
	private ScheduledThreadPoolExecutor scrubExecutor = null;
	private ImageButton prevButton, pauseButton, nextButton;
	private View rootView;
	/**
	 * Starts empty, so session and service lookups return null until setListener is called.
	 */
	private WeakReference<PlaybackProvider> listenerRef = new WeakReference<PlaybackProvider>(null);

	/**
	 * Inflates the bar layout into this view and wires up the children; the service is not
	 * contacted until start.
	 */
	public NowPlayingBar(Context mContext, AttributeSet attrs) {
		super(mContext, attrs);

		context = mContext;
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		rootView = inflater.inflate(R.layout.nowplayingbar_layout, this);

		initViews();
	}

	/**
	 * Returns the artist only for audio items, falling back to the localized unknown string when
	 * the item has none. Non-audio or null items, or a missing app context, give an empty string,
	 * and updateNowPlaying then hides the artist view.
	 */
	private String getArtist(MediaItem item) {
		String artist = "";
		if (item != null && MediaConstants.MediaType.AUDIO == item.getMediaType()) {
			if (item.getArtist() != null) {
				artist = item.getArtist();
			} else {
				Context mContext = MainActivity.getAppContext();
				if (mContext != null) {
					artist = mContext.getString(R.string.unknown);
				}
			}
		}
		return artist;
	}

	/**
	 * When called off the main thread, it posts the same call to the main looper and returns; the
	 * repeated call then passes the thread check. positionUpdater relies on this because it runs
	 * on the executor thread.
	 */
	final void setProgress(final int progress, final int max) {
		if (!isOnMainThread()) {
			Handler mainHandler = new Handler(Looper.getMainLooper());
			mainHandler.post(new Runnable() {

				@Override
				public void run() {
					setProgress(progress, max);
				}
			});
			return;
		}
		// Max is set before progress because the bar clamps progress to its current max; with an
		// old max of 100, setting 250 of 300 the other way round would briefly show 100.
		progressBar.setMax(max);
		progressBar.setProgress(progress);
	}

	/**
	 * Completes a subscription that subscribeToService deferred. It requires a pending request and
	 * no active subscription, so running it on every service lookup still subscribes at most once.
	 */
	private void subscribeIfReady(final PlaybackService service) {
		if (!subscribed && subscribePending && null != service) {
			subscribed = true;
			subscribePending = false;
			service.subscribe(this);
		}
	}

	/**
	 * Shows the bar with the given title. A null item hides the buttons, icon and artist and
	 * leaves only the title; a null device hides the cast-device line.
	 */
	private void updateNowPlaying(MediaItem item, String title, String device) {
		String artist = getArtist(item);
		barLayout.setVisibility(View.VISIBLE);
		if (item == null) {
			mediaButtonsLayout.setVisibility(View.GONE);
			iconView.setVisibility(View.GONE);
			artistView.setVisibility(View.GONE);
			prevButton.setVisibility(View.GONE);
			pauseButton.setVisibility(View.GONE);
			nextButton.setVisibility(View.GONE);
		} else {
			mediaButtonsLayout.setVisibility(View.VISIBLE);
			iconView.setVisibility(View.VISIBLE);
			artistView.setVisibility(View.VISIBLE);
			prevButton.setVisibility(View.VISIBLE);
			pauseButton.setVisibility(View.VISIBLE);
			nextButton.setVisibility(View.VISIBLE);
		}
		if (device != null) {
			castDeviceView.setVisibility(View.VISIBLE);
			castDeviceView.setText(device);
		} else {
			castDeviceView.setVisibility(View.GONE);
		}

		// Overrides the item-based visibility set above: an empty artist string hides the view
		// even when the item is non-null.
		artistView.setVisibility(artist.length() > 0 ? View.VISIBLE : View.GONE);
		iconView.setMediaObject(item, ImageCacheManager.ScaleType.FIT, true);
		titleView.setText(title);
		artistView.setText(artist);

	}

	/**
	 * Chooses the pause icon while playing and the play icon otherwise, using the themed drawable
	 * when the theme supplies one and the plain resource when it returns null.
	 */
	void updatePlayPauseIcon(final boolean showPause) {
		if (!isOnMainThread()) {
			Handler mainHandler = new Handler(Looper.getMainLooper());
			mainHandler.post(new Runnable() {

				@Override
				public void run() {
					updatePlayPauseIcon(showPause);
				}
			});
			return;
		}
		if (showPause) {
			Drawable d = ThemeHandler.getInstance(MainActivity.getAppContext()).getDrawable(R.drawable.ic_mc_pause_selector);
			if (null != d) {
				pauseButton.setImageDrawable(d);
			} else {
				pauseButton.setImageResource(R.drawable.ic_mc_pause_selector);

			}
		} else {
			Drawable d = ThemeHandler.getInstance(MainActivity.getAppContext()).getDrawable(R.drawable.ic_mc_play_selector);
			if (null != d) {
				pauseButton.setImageDrawable(d);
			} else {
				pauseButton.setImageResource(R.drawable.ic_mc_play_selector);
			}
		}

		// Independent of showPause, the button is replaced by the loading panel while the state is
		// transitioning, buffering or idle, or paused right after a transition. For example, a
		// move from TRANSITIONING to PAUSED still shows the spinner until the next state change.
		if (playbackState == PlaybackState.TRANSITIONING || playbackState == PlaybackState.BUFFERING || playbackState == PlaybackState.IDLE || (playbackState == PlaybackState.PAUSED && previousState == PlaybackState.TRANSITIONING)) {
			showLoading();
		} else {
			showPauseButton();
		}
	}

	/**
	 * Finds the child views, applies themed backgrounds, drawables and text colours, and wires the
	 * click listeners to the buttons, icon, texts and layout.
	 */
	private void initViews() {

		Logger.reset();
		BackgroundStrategy strategy = BackgroundStrategies.getStrategy();
		RelativeLayout relativeLayout = (RelativeLayout) rootView.findViewById(R.id.np_relative_layout);
		titleView = (TextView) rootView.findViewById(R.id.now_playing_text);
		artistView = (TextView) rootView.findViewById(R.id.now_playing_text1);
		castDeviceView = (TextView) rootView.findViewById(R.id.now_playing_casting_device);
		iconView = (LazyLoadImageView) rootView.findViewById(R.id.now_playing_icon);
		mediaButtonsLayout = (LinearLayout) rootView.findViewById(R.id.np_mediabuttons_layout);
		barLayout = (LinearLayout) rootView.findViewById(R.id.now_playing_bar);
		strategy.setBackground(barLayout, R.drawable.background_media_control_selector);

		((RelativeLayout.LayoutParams) mediaButtonsLayout.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

		// The progress bar may be absent from the layout; the themed drawable is applied only when
		// both the bar and the drawable exist.
		progressBar = (ProgressBar) rootView.findViewById(R.id.np_above_highlighted_line);
		if (null != progressBar) {
			Drawable d = ThemeHandler.getInstance(MainActivity.getAppContext()).getDrawable(R.drawable.white_progress_bar);
			if (null != d) {
				progressBar.setProgressDrawable(d);
			}
		}

		prevButton = ((ImageButton) rootView.findViewById(R.id.np_prev));
		if (prevButton != null) {
			prevButton.setOnClickListener(prevClickListener);
			Drawable d = ThemeHandler.getInstance(MainActivity.getAppContext()).getDrawable(R.drawable.ic_mc_skip_backward_selector);
			if (null != d) {
				prevButton.setImageDrawable(d);
			}
			strategy.setBackground(prevButton, R.drawable.button_background_square);
		}

		pauseButton = ((ImageButton) rootView.findViewById(R.id.np_pause));
		if (pauseButton != null) {
			pauseButton.setOnClickListener(pauseClickListener);
			Drawable d = ThemeHandler.getInstance(MainActivity.getAppContext()).getDrawable(R.drawable.ic_mc_pause_selector);
			if (null != d) {
				pauseButton.setImageDrawable(d);
			}
			strategy.setBackground(pauseButton, R.drawable.button_background_square);
		}

		nextButton = ((ImageButton) rootView.findViewById(R.id.np_next));
		if (nextButton != null) {
			nextButton.setOnClickListener(nextClickListener);
			Drawable d = ThemeHandler.getInstance(MainActivity.getAppContext()).getDrawable(R.drawable.ic_mc_skip_forward_selector);
			if (null != d) {
				nextButton.setImageDrawable(d);
			}
			strategy.setBackground(nextButton, R.drawable.button_background_square);
		}

		// Click wiring and text colours are applied only when all the main views were found;
		// otherwise only a trace is logged.
		if (titleView != null && iconView != null && artistView != null && mediaButtonsLayout != null) {
			iconView.setOnClickListener(itemClickListener);
			strategy.setBackground(iconView, R.drawable.button_background_square);
			titleView.setOnClickListener(itemClickListener);
			artistView.setOnClickListener(itemClickListener);
			relativeLayout.setOnClickListener(itemClickListener);

			// set the color
			try {
				int color = ThemeHandler.getInstance(MainActivity.getAppContext()).getColor(R.color.np_bar_text_color);
				titleView.setTextColor(color);
			} catch (ThemeException e) {
				// When the theme lookup throws ThemeException, the app's own colour resource is
				// used instead; the same fallback applies to the artist and cast-device colours
				// below.
				titleView.setTextColor(getResources().getColor(R.color.np_bar_text_color));
			}
			try {
				int color = ThemeHandler.getInstance(MainActivity.getAppContext()).getColor(R.color.np_bar_artist_color);
				artistView.setTextColor(color);
			} catch (ThemeException e) {
				artistView.setTextColor(getResources().getColor(R.color.np_bar_artist_color));
			}
			try {
				int color = ThemeHandler.getInstance(MainActivity.getAppContext()).getColor(R.color.np_bar_cast_device_color);
				castDeviceView.setTextColor(color);
			} catch (ThemeException e) {
				castDeviceView.setTextColor(getResources().getColor(R.color.np_bar_cast_device_color));
			}
			Logger.logEmpty();
		} else {
			Logger.logTrace("Could not find the now playing control.");
		}
	}

	/**
	 * Hides the bar and its buttons and clears the icon, title and artist text.
	 */
	private void hideBar() {
		barLayout.setVisibility(View.GONE);
		iconView.setVisibility(View.GONE);
		prevButton.setVisibility(View.GONE);
		pauseButton.setVisibility(View.GONE);
		nextButton.setVisibility(View.GONE);
		iconView.setMediaObject(null, ImageCacheManager.ScaleType.FIT, true);
		titleView.setText("");
		artistView.setText("");
	}

	/**
	 * Each button listener looks up the session at click time and does nothing when the provider
	 * or session is gone.
	 */
	private final OnClickListener prevClickListener = new OnClickListener() {
		public void onClick(View v) {
			Logger.logTrace("Previous clicked!");
			PlaybackController session = getPlaybackSession();
			if (null != session) {
				session.cmdPrevious();
			}
		}
	};

	/**
	 * Toggles on the session's own active flag rather than on the icon. An active session is
	 * paused, after first setting the progress bar to the current position so it shows where
	 * playback stopped; otherwise play is sent if a session exists.
	 */
	private final OnClickListener pauseClickListener = new OnClickListener() {
		public void onClick(View v) {
			PlaybackController session = getPlaybackSession();
			if (null != session && session.isSessionActive()) {
				Logger.logTrace("Pause clicked!");
				setProgress(session.getPosition(), session.getDuration());
				session.cmdPause();
			} else {
				Logger.logTrace("Play clicked!");
				if (null != session) {
					session.cmdPlay();
				}
			}
		}
	};

	private final OnClickListener nextClickListener = new OnClickListener() {
		public void onClick(View v) {
			Logger.logTrace("Next clicked!");
			PlaybackController session = getPlaybackSession();
			if (null != session) {
				session.cmdNext();
			}
		}
	};

	/**
	 * Taps on the icon, texts or surrounding layout are forwarded to the now-playing listener's
	 * doNowPlaying.
	 */
	private final OnClickListener itemClickListener = new OnClickListener() {
		public void onClick(View v) {
			Logger.logTrace("Item clicked!");
			if (null != nowPlayingListener) {
				nowPlayingListener.doNowPlaying();
			}
		}
	};

	/**
	 * Returns null when no provider is set or it has been collected.
	 */
	final PlaybackController getPlaybackSession() {
		PlaybackProvider listener = listenerRef.get();
		if (null != listener) {
			return listener.getPlaybackSession();
		}
		return null;
	}

	/**
	 * The pause button and loading panel are looked up by id on each call and shown alternately,
	 * so after either method exactly one of them is visible.
	 */
	private void showLoading() {
		rootView.findViewById(R.id.loadingPanel).setVisibility(View.VISIBLE);
		rootView.findViewById(R.id.np_pause).setVisibility(View.GONE);
	}

	private void showPauseButton() {
		rootView.findViewById(R.id.np_pause).setVisibility(View.VISIBLE);
		rootView.findViewById(R.id.loadingPanel).setVisibility(View.GONE);
	}

	/**
	 * Subscribes to the playback service, or marks the subscription as pending
	 * if the service is not available yet.
	 */
	private void subscribeToService() {
		// A pending request is completed later by the first getPlaybackService call that finds a
		// service.
		if (!subscribed) {
			PlaybackService service = getPlaybackService();
			if (null != service) {
				subscribed = true;
				subscribePending = false;
				service.subscribe(NowPlayingBar.this);
			} else {
				subscribePending = true;
			}

		}
	}

	/**
	 * Does nothing unless subscribed. If the provider has no service at this point, both flags are
	 * left unchanged.
	 */
	private void unsubscribeFromService() {
		if (subscribed) {
			PlaybackService service = getPlaybackService();
			if (null != service) {
				service.unsubscribe(this);
				subscribed = false;
				subscribePending = false;
			}
		}
	}

	/**
	 * Looking up the service also completes any pending subscription, so each refresh can finish a
	 * deferred subscribe.
	 */
	final PlaybackService getPlaybackService() {
		PlaybackService service = null;
		PlaybackProvider listener = listenerRef.get();
		if (null != listener) {
			service = listener.getPlaybackService();
			if (null != service) {
				subscribeIfReady(service);
			}
		}
		return service;
	}

	/**
	 * Compares the calling thread with the main looper's thread.
	 */
	private boolean isOnMainThread() {
		Looper currentLooper = Looper.getMainLooper();
		Thread currentThread = currentLooper.getThread();
		Thread thisThread = Thread.currentThread();
		return currentThread == thisThread;
	}

	/**
	 * Recomputes what the bar shows from the session and the service. The local display needs
	 * visibility allowed, a current item, a session that does not allow hiding on swipe, and a
	 * non-empty queue; the result is also reported to the local backend. Then, while a remote
	 * backend is current, visibility is allowed and the bar is started, the cast display overrides
	 * it. With no item from the service that display is a prompt plus the route name; otherwise it
	 * is that item with the icon from playbackActive.
	 */
	public void refresh() {
		Logger.reset();
		if (!isOnMainThread()) {
			Handler mainHandler = new Handler(Looper.getMainLooper());
			mainHandler.post(new Runnable() {

				@Override
				public void run() {
					refresh();
				}
			});
			Logger.logTrace("Rescheduling for UI thread.");
			return;
		}

		// device stays null for the local display, so the cast-device line only appears in the
		// remote branch.
		String device = null;
		MediaItem item = null;
		PlaybackController session = getPlaybackSession();
		PlaybackService service = getPlaybackService();
		boolean allowHideMediaControlsOnSwipe = false;
		boolean sessionActive = false;
		boolean isQueueEmpty = false;
		if (null != session) {
			item = session.getCurrentMediaItem();
			allowHideMediaControlsOnSwipe = session.allowHideMediaControlsOnSwipe();
			sessionActive = session.isSessionActive();
			isQueueEmpty = session.getQueueSize() == 0;
		}

		// For example, with a current item but a queue size of 0, showNowPlaying is false, and the
		// bar is hidden unless the remote branch below redraws it.
		boolean showNowPlaying = allowedToBeVisible && null != item && !allowHideMediaControlsOnSwipe && !isQueueEmpty;

		PlaybackServiceLocalBackend.getInstance().setNowPlayingBarOnScreen(showNowPlaying);
		if (showNowPlaying) {
			updateNowPlaying(item, item.getTitle(), device);
			updatePlayPauseIcon(sessionActive);
		} else {
			hideBar();
		}

		// This branch uses the service-reported mediaItem rather than the session's item, so the
		// cast display follows the service callbacks.
		if (null != service && service.isCurrentBackendRemote() && allowedToBeVisible && !detached) {
			// check if we have a media item currently being displayed!
			String title;
			if (null == mediaItem) {
				item = null;
				title = MainActivity.getAppContext().getString(R.string.select_media_to_cast);
				device = service.getRouteName();
				updateNowPlaying(item, title, device);
			} else {
				title = mediaItem.getTitle();
				device = service.getRouteName();
				updateNowPlaying(mediaItem, title, device);
				updatePlayPauseIcon(playbackActive);
			}
		} else if (!showNowPlaying) {
			hideBar();
		}

		Logger.logEmpty();
	}

	/**
	 * Periodically updates the progress bar from the playback session.
	 */
	private Runnable positionUpdater = new Runnable() {

		@Override
		public void run() {
			// Runs on the executor thread, so setProgress re-posts to the main looper. Pictures,
			// or no item yet, show 0 of 100 instead of a position, and nothing happens while no
			// session is available.
			PlaybackController iPlaybackSession = getPlaybackSession();
			if (null != iPlaybackSession) {
				if (mediaItem != null && mediaItem.getMediaType() != MediaConstants.MediaType.PICTURE) {
					setProgress(iPlaybackSession.getPosition(), iPlaybackSession.getDuration());
				} else {
					setProgress(0, 100);
				}
			}
		}

	};

	/**
	 * Starts the media control: registers the receivers, schedules the
	 * progress updates and subscribes to the playback service.
	 */
	public void start() {
		// detached is cleared first so that the refresh at the end can show the remote display;
		// each of the two registered broadcasts triggers a refresh.
		detached = false;
		if (!receiversRegistered) {
			context.registerReceiver(receiver, new IntentFilter("com.selteza.android.playback.updated"));
			context.registerReceiver(receiver, new IntentFilter("com.selteza.android.finish.nowplaying"));

			receiversRegistered = true;
		}
		// Any previous executor is shut down before a new one is created, so calling start twice
		// leaves only one updater running.
		if (scrubExecutor != null) {
			scrubExecutor.shutdown();
		}
		scrubExecutor = new ScheduledThreadPoolExecutor(1);
		try {
			// An initial delay of 0 updates progress at once, then every 250 ms, which is four
			// times a second.
			scrubExecutor.scheduleAtFixedRate(positionUpdater, 0, 250, TimeUnit.MILLISECONDS);
		} catch (Exception e) {
			Logger.logWarning("Exception caught scheduling the scrub bar timer.", e);
		}

		// Subscribes, or marks the request pending, before the first refresh draws the bar.
		subscribeToService();
		refresh();
	}

	/**
	 * Stops the media control from interacting with the device.
	 */
	public void stop() {
		if (receiversRegistered) {
			// The receiver was registered with two filters; a single unregister call drops both
			// registrations.
			context.unregisterReceiver(receiver);
			receiversRegistered = false;
		}
		unsubscribeFromService();
		// Together with the cleared mediaItem, this makes a later refresh skip the remote display
		// until start runs and a new item update arrives.
		detached = true;
		mediaItem = null;
		if (scrubExecutor != null) {
			// Stops future runs of positionUpdater; start creates a new executor.
			scrubExecutor.shutdown();
		}
	}

	public boolean isAllowedToBeVisible() {
		return allowedToBeVisible;
	}

	private BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Both the playback-updated and the finish-now-playing broadcasts only trigger a
			// refresh.
			refresh();
		}

	};

	@Override
	public void onMoveToState(PlaybackState state, PlaybackState previousState) {
		// Both states are stored before the icon update, which reads them to choose between the
		// spinner and the pause button. NO_MEDIA also resets progress to 0 of 100 and refreshes
		// the bar. Any state not listed in the cases, such as BUFFERING or IDLE, logs an error and
		// counts as inactive.
		playbackState = state;
		NowPlayingBar.this.previousState = previousState;
		switch (playbackState) {
		case NO_MEDIA:
			setProgress(0, 100);
			playbackActive = false;
			refresh();
			break;
		case PAUSED:
		case STOPPED:
			playbackActive = false;
			break;
		case UNKNOWN:
			playbackActive = false;
			break;
		case TRANSITIONING:
		case PLAYING:
			playbackActive = true;
			break;
		default:
			Logger.logError("All states must be represented in isPlaybackActive.");
			playbackActive = false;
		}
		updatePlayPauseIcon(playbackActive);
	}

	@Override
	public void onMovingToBackend(PlaybackService.BACKEND backend) {
		refresh();
	}

	@Override
	public void onPlaybackCompleted() {
		// Clears the service item and resets progress before redrawing, so while casting, the bar
		// falls back to the cast prompt.
		mediaItem = null;
		setProgress(0, 100);
		refresh();
	}

	@Override
	public void onReceivedMediaItemUpdate(MediaItem item) {
		// The stored item feeds refresh's remote display and the picture check in positionUpdater
		// and onReceivedPositionUpdate.
		this.mediaItem = item;
		refresh();
	}

	@Override
	public void onReceivedPositionUpdate(int position, int min) {
		// Pictures, and updates that arrive before any item, show 0 of 100; otherwise the second
		// value is passed as the bar's maximum.
		if (mediaItem != null && mediaItem.getMediaType() != MediaConstants.MediaType.PICTURE) {
			setProgress(position, min);
		} else {
			setProgress(0, 100);
		}
	}

	public void setAllowedToBeVisible(boolean visible) {
		// Takes effect at once through refresh; false hides the bar even while casting.
		allowedToBeVisible = visible;
		refresh();
	}

	public void setListener(PlaybackProvider listener) {
		// Only a weak reference is kept, so the caller must hold the provider itself. This call
		// neither subscribes nor refreshes; the next refresh does.
		listenerRef = new WeakReference<PlaybackProvider>(listener);
	}
	
	/**
	 * Sets the now playing listener.
	 * @param listener
	 */
	public void setNowPlayingListener(NowPlayingListener listener){
		nowPlayingListener = listener;
	}

}
