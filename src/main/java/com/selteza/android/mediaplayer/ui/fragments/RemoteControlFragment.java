/*
 * Shows a remote-playback control screen whose buttons, seek bar and labels mirror a bound
 * PlaybackService and send user actions back to it. onCreate binds the service and starts a
 * one-thread scheduler that fires every 250 ms; service callbacks and timer ticks update the
 * shared playbackState and mediaItem, and then refresh views. Each view-updating method checks the
 * calling thread and, when it is not the main thread, hands a task built on this fragment to
 * runOnUiThread and returns. The fragment pops itself when playback completes or the backend
 * returns to LOCAL. Subtitle menu items send broadcasts, and a receiver listens for them only
 * between onResume and onPause.
 */
package com.selteza.android.mediaplayer.ui.fragments;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.selteza.android.analytics.AnalyticsTracker;
import com.selteza.android.controls.LazyLoadImageView;
import com.selteza.android.drawable.ThemeHandler;
import com.selteza.android.filechooser.RemoteSubtitlesFileChooser;
import com.selteza.android.helpers.TimeUtils;
import com.selteza.android.imagecache.ImageCacheManager;
import com.selteza.android.logging.Logger;
import com.selteza.android.constants.MediaConstants.MediaType;
import com.selteza.android.mediaplayer.AviaTheApp;
import com.selteza.android.mediaplayer.R;
import com.selteza.android.mediaplayer.ui.actionbar.ActionBarHelper;
import com.selteza.android.mediaplayer.ui.activities.MainActivity;
import com.selteza.android.playbackservice.IPlaybackServiceListener;
import com.selteza.android.playbackservice.PlaybackService;
import com.selteza.android.playbackservice.PlaybackState;
import com.selteza.android.structure.MediaItem;
import com.selteza.android.background.BackgroundStrategies;
import com.selteza.android.background.BackgroundStrategy;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class RemoteControlFragment extends SeltezaSherlockFragment implements IPlaybackServiceListener, Observer {
	/**
	 * Handler which accepts updates from outside UI thread in order to update the UI.
	 */
	static Handler uiHandler = new RemoteControlHandler();
	
	/**
	 * Static and weak, so getInstance can reach the most recently created fragment without keeping
	 * a destroyed fragment reachable; each onCreate overwrites it.
	 */
	private static WeakReference<RemoteControlFragment> instance = null;
	
	/**
	 * Found in onPrepareOptionsMenu, shown or hidden there and in MediaItemRefresher, and cleared
	 * in onDestroy; it stays null until the menu has been prepared.
	 */
	MenuItem videoStreamItem;
	private MenuItem optionsItemB;
	private MenuItem optionsItemC;
	
	private ImageButton pauseButton = null;
	private ImageButton prevButton = null;
	private ImageButton nextButton = null;
	private ImageButton repeatButton = null;
	private ImageButton shuffleButton = null;
	private ImageButton rotateLeftButton = null;
	private ImageButton rotateRightButton = null;
	private SeekBar timelineSeekBar = null;
	private TextView titleView = null;
	private TextView artistView = null;
	private TextView artistLabel = null;
	private TextView albumLabel = null;
	private TextView albumView = null;
	private TextView currentTimeView = null;
	private TextView totalTimeView = null;
	
	LazyLoadImageView mediaTypeIcon = null;
	
	/**
	 * Counter keeps track of number of update ticks since last time we had to request an update of state.
	 */
	private int updateTicks = 0;
	
	/**
	 * The current MediaItem to be played.
	 */
	MediaItem mediaItem = null;

	/**
	 * Whether we are bound to the PlaybackService.
	 */
	boolean isBound = false;

	/**
	 * While true, updateTimeline stops writing the elapsed time and seek bar progress, except on
	 * calls made with seeking set.
	 */
	boolean suppressTimeUpdate = false;
	
	/**
	 * Set by closeFragment before it tries to pop. onResume checks it and calls closeFragment
	 * again when it is set, and nothing in this class clears it.
	 */
	private boolean pendingPop = false;
	
	/**
	 * Gates the elapsed-time and progress writes in updateTimeline; onMoveToState sets it back to
	 * true whenever playback reaches PLAYING.
	 */
	boolean progressEnabled = true;
	
	/**
	 * The bound PlaybackService.
	 */
	PlaybackService playbackService = null;
	
	/**
	 * Last playback state reported by the PlaybackService.
	 */
	private PlaybackState playbackState = PlaybackState.UNKNOWN;
	
	/**
	 * Connection which keeps this fragment in sync with the background PlaybackService.
	 */
	private ServiceConnection serviceConnection;
	{
		// Built in an instance initializer, so the connection exists before onCreate passes it to
		// bindService.
		serviceConnection = new RemoteServiceConnection(this);
	}

	/**
	 * Broadcast receiver for handling subtitle cases
	 */
	private BroadcastReceiver subtitleReceiver = new SubtitleEventReceiver(this);
	
	/**
	 * Creates the fragment and sets up service connection.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		Logger.reset();
		super.onCreate(savedInstanceState);
		
		// Without retention the fragment is rebuilt on configuration changes, so each new instance
		// binds the service and starts its own scheduler again.
		setRetainInstance(false);
		
		// Binding goes through the application context, and onDestroy unbinds through the same
		// context. BIND_AUTO_CREATE starts the service if it is not running yet.
		Context context = MainActivity.getAppContext();
		Intent intent = new Intent(context, PlaybackService.class);
		context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
		
		setHasOptionsMenu(true);
		
		instance = new WeakReference<RemoteControlFragment>(this);
		
		// Binding is asynchronous and no view exists yet, so playbackService is normally still
		// null here: duration stays 0, updateTimeline calls updateControlsVisibility(false), and
		// that finds only null views and changes nothing.
		refreshTimeline();
		
		try {
			// Starts at once and repeats every 250 ms on the scheduler's single thread. If
			// scheduling throws, the failure is only logged and the fragment gets no periodic
			// ticks.
			scheduler.scheduleAtFixedRate(timerTask, 0, 250, TimeUnit.MILLISECONDS);
		} catch (Exception e) {
			Logger.logInfo("Exception caught scheduling the scrub bar timer.", e);
		}
		Logger.logEmpty();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Icons are themed only after inflation, because setMenuIcons works on the items that are
		// already in the menu.
		inflater.inflate(R.menu.remotecontrol_menu, menu);
		ThemeHandler.getInstance(getActivity()).setMenuIcons(menu);
	    super.onCreateOptionsMenu(menu, inflater);
	}
	
	public static RemoteControlFragment newInstance() {
		return new RemoteControlFragment();
	}

	/**
	 * Creates the view UI and hooks the buttons up to actions.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Logger.reset();
	    View view = inflater.inflate(R.layout.fragment_remote_control, container, false);
	    

		// Every background in this view is applied through the same strategy object, with the
		// resource chosen for each control.
		BackgroundStrategy bgStrategy = BackgroundStrategies.getStrategy();
		
		RelativeLayout mediaControlLayout = (RelativeLayout)view.findViewById(R.id.mediacontroller_layout);
		if (mediaControlLayout != null) {
			bgStrategy.setBackground(mediaControlLayout, R.drawable.background_media_control_selector);
		}

		// Each lookup is null-checked so the layout can leave out any control. The icon is set now
		// from the stored playbackState, since getView() is still null during onCreateView.
		pauseButton = (ImageButton) view.findViewById(R.id.pause);
		if (pauseButton != null) {
			pauseButton.setFocusable(true);
			pauseButton.setOnClickListener(new PlayPauseClickListener(this));
			updatePlayPauseButton();
			bgStrategy.setBackground(pauseButton, R.drawable.button_background_square);
		}

		prevButton = (ImageButton) view.findViewById(R.id.prev);
		if (prevButton != null) {
			prevButton.setFocusable(true);

			prevButton.setOnClickListener(new PreviousClickListener(this));
			
			Drawable d = ThemeHandler.getInstance(getAppContext()).getDrawable(R.drawable.ic_mc_skip_backward_selector);
			
			if (d != null) {
				prevButton.setImageDrawable(d);
			}
			bgStrategy.setBackground(prevButton, R.drawable.button_background_square);
		}
		
		nextButton = (ImageButton) view.findViewById(R.id.next);
		if (nextButton != null) {
			nextButton.setFocusable(true);
			nextButton.setOnClickListener(new NextClickListener(this));
			
			Drawable d = ThemeHandler.getInstance(getAppContext()).getDrawable(R.drawable.ic_mc_skip_forward_selector);
			
			if (d != null) {
				nextButton.setImageDrawable(d);
			}
			bgStrategy.setBackground(nextButton, R.drawable.button_background_square);
		}
		
		// Repeat and shuffle are forced visible here, and their icons are read from the service,
		// which may not be bound yet; onResume refreshes them again.
		repeatButton = (ImageButton) view.findViewById(R.id.repeat);
		if (repeatButton != null) {
			repeatButton.setVisibility(View.VISIBLE);
			repeatButton.setFocusable(true);
			repeatButton.setOnClickListener(new RepeatClickListener(this));
			updateRepeatButton();
			bgStrategy.setBackground(repeatButton, R.drawable.button_background_square);
		}

		shuffleButton = (ImageButton) view.findViewById(R.id.shuffle);
		if (shuffleButton != null) {
			shuffleButton.setVisibility(View.VISIBLE);
			shuffleButton.setFocusable(true);
			shuffleButton.setOnClickListener(new ShuffleClickListener(this));
			updateShuffleButton();
			bgStrategy.setBackground(shuffleButton, R.drawable.button_background_square);
		}
		
		rotateLeftButton = (ImageButton) view.findViewById(R.id.rotate_left);
		if (rotateLeftButton != null) {
			rotateLeftButton.setFocusable(true);
			rotateLeftButton.setOnClickListener(new RotateCounterClockwiseListener(this));
			
			Drawable d = ThemeHandler.getInstance(getAppContext()).getDrawable(R.drawable.ic_mc_rotate_left_selector);
			
			if (d != null) {
				rotateLeftButton.setImageDrawable(d);
			}
			
			bgStrategy.setBackground(rotateLeftButton, R.drawable.button_background_square);
		}
		
		rotateRightButton = (ImageButton) view.findViewById(R.id.rotate_right);
		if (rotateRightButton != null) {
			rotateRightButton.setFocusable(true);
			rotateRightButton.setOnClickListener(new RotateClockwiseListener(this));
			
			Drawable d = ThemeHandler.getInstance(getAppContext()).getDrawable(R.drawable.ic_mc_rotate_right_selector);
			
			if (d != null) {
				rotateRightButton.setImageDrawable(d);
			}
			
			bgStrategy.setBackground(rotateRightButton, R.drawable.button_background_square);
		}
		
		timelineSeekBar = (SeekBar) view.findViewById(R.id.timeline);
		if (timelineSeekBar != null) {
			
			Drawable d = ThemeHandler.getInstance(getAppContext()).getDrawable(R.drawable.mc_progress_bar);

			if (d != null) {
				timelineSeekBar.setProgressDrawable(d);
			}
			
			d = ThemeHandler.getInstance(getAppContext()).getDrawable(R.drawable.mc_scrub_selector);
			
			if (d != null) {
				timelineSeekBar.setThumb(d);
			}
	
			// A zero range keeps the bar empty until updateTimeline sets the maximum to a positive
			// duration.
			timelineSeekBar.setMax(0);
			timelineSeekBar.setOnSeekBarChangeListener(new RemoteSeekBarListener(this));
		}
		this.mediaTypeIcon = (LazyLoadImageView) view.findViewById(R.id.remote_mediatype_icon);
		this.currentTimeView = (TextView) view.findViewById(R.id.time_current);
		this.totalTimeView = (TextView) view.findViewById(R.id.time);
		
		this.titleView = (TextView) view.findViewById(R.id.remote_title);
		
		this.artistView = (TextView) view.findViewById(R.id.remote_artist);
		this.artistLabel = (TextView) view.findViewById(R.id.artist_label);
		this.albumView = (TextView) view.findViewById(R.id.remote_album);
		this.albumLabel = (TextView) view.findViewById(R.id.album_label);
		
		// Shows the renderer name that the app's cast manager reports as selected, formatted into
		// the casting_to string.
		TextView tv = (TextView) view.findViewById(R.id.remote_cast_text);		
		
		tv.setText(getString(R.string.casting_to,
				((AviaTheApp)getAppContext()).getCastManager(getActivity()).getSelectedRendererName()));
		
		// The time labels and seek bar stay hidden until updateTimeline sees a duration above
		// zero.
		updateControlsVisibility(false);
		Logger.logEmpty();
		
		return view;
	}
	
	@Override
	public void onDestroy() {
		Logger.reset();
		super.onDestroy();
		// Unsubscribe before dropping the reference, so the service stops calling back into a
		// destroyed fragment.
		if (playbackService != null) {
			playbackService.unsubscribe(this);
			playbackService = null;
		}
		
		// Unbinding when no bind is active throws IllegalArgumentException, which is caught and
		// logged. Setting the connection to null afterwards makes a second pass skip this block.
		if (isBound || serviceConnection != null) {
			try {
				MainActivity.getAppContext().unbindService(serviceConnection);
			} catch (IllegalArgumentException e) {
				Logger.logWarning("Cannot unbindService when we have not already bound");
			}
			isBound = false;
			serviceConnection = null;
		}
		
		// null out options items
		videoStreamItem = null;
		optionsItemB = null;
		optionsItemC = null;
		
		playbackState = PlaybackState.UNKNOWN;
		
		// Lets the host know the remote control is gone; this runs after the service link has
		// already been released.
		getCallback().onRemoteControlDestroyed();
		
		// Stops the periodic ticks and interrupts a running one. A shut-down executor cannot be
		// scheduled again, so a new fragment needs a new instance.
		scheduler.shutdownNow();
		

		subtitleReceiver = null;

		if (uiHandler != null && uiHandler.obtainMessage() != null) {
			uiHandler.removeMessages(uiHandler.obtainMessage().what);
		}
		Logger.logEmpty();
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		
		// Releases the destroyed view hierarchy. The update methods null-check every view, and the
		// button updaters look theirs up again through getView() when one is missing.
		pauseButton = null;
		prevButton = null;
		nextButton = null;
		repeatButton = null;
		shuffleButton = null;
		rotateLeftButton = null;
		rotateRightButton = null;
		titleView = null;
		artistView = null;
		artistLabel = null;
		albumView = null;
		albumLabel = null;
		currentTimeView = null;
		totalTimeView = null;
		timelineSeekBar = null;
		mediaTypeIcon = null;
	}
	
	/**
	 * Stores the new playback state, toggles the loading panel and refreshes the play/pause button.
	 */
	@Override
	public void onMoveToState(PlaybackState newState, PlaybackState oldState) {
		// The loading panel is hidden by default and shown only for the waiting states handled
		// below.
		int progressVisibility = View.GONE;

		playbackState = newState;
		
		switch (playbackState) {
		case PLAYING:
			setViewVisibility(R.id.loadingPanel,progressVisibility);
			updatePlayPauseButton();
			this.progressEnabled = true;
			break;
		case PAUSED:
			// A pause that follows TRANSITIONING leaves the loading panel as it was, so a panel
			// shown for the transition stays visible.
			if (oldState != PlaybackState.TRANSITIONING) {
				setViewVisibility(R.id.loadingPanel,progressVisibility);
			}
			updatePlayPauseButton();
			break;
		case TRANSITIONING:
		case BUFFERING:
		case IDLE:
			// These states show the loading panel but leave the play/pause icon and
			// progressEnabled unchanged; any other state is only stored.
			progressVisibility = View.VISIBLE;
			setViewVisibility(R.id.loadingPanel,progressVisibility);
			break;

		default:
			break;
		}		
	}
	/**
	 * Handles movement to one backend from another.
	 */
	@Override
	public void onMovingToBackend(PlaybackService.BACKEND backend) {
		Logger.reset();
		// Only a switch to LOCAL closes the screen; moving to any other backend leaves it open.
		if (PlaybackService.BACKEND.LOCAL == backend) {
			// closes the fragment if we switch back to local playback
			closeFragment();
		}
		Logger.logEmpty();
	}
	
	/**
	 * Handles the menu items of the remote control: closing, subtitle toggling, subtitle file and font size.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Logger.reset();
		boolean handled = true;
		
		Context context = getActivity();
		
        // Every case except default reports the item as handled.
        switch (item.getItemId()) {

        case android.R.id.home:
        	closeFragment();
            break;

		// The disable, increase and decrease actions match the filter registered in onResume, so
		// subtitleReceiver receives them while the fragment is resumed. With no activity attached,
		// nothing is sent.
		case R.id.video_substream_disable:
			if (context != null) {
				context.sendBroadcast(new Intent("com.selteza.android.subtitle.disable"));
			}
			break;
			
		case R.id.video_substream_open_file:
			// With no current item the path stays null, and the task then opens no chooser.
			String videoPath = null;
			if (mediaItem != null) {
				videoPath = mediaItem.getFilePath();
			}
			
			try {
				// Checks that the AsyncTask class can be loaded before the task is created; if it
				// cannot, only an error is logged.
				Class.forName("android.os.AsyncTask");
				SubtitleFileTask task = new SubtitleFileTask(videoPath);
				task.execute();
			} catch (ClassNotFoundException e) {
				Logger.logError("Could not find asynctask class");
			}
			break;

		case R.id.video_substream_font_increase:
			if (context != null) {
				context.sendBroadcast(new Intent("com.selteza.android.subtitle.increase"));
			}
			break;
		case R.id.video_substream_font_decrease:
			if (context != null) {
				context.sendBroadcast(new Intent("com.selteza.android.subtitle.decrease"));
			}
			break;

		default:
			Logger.logEmpty();
			// Items not handled here fall through to the superclass, whose result is returned.
			handled = super.onOptionsItemSelected(item);
			break;
		}
		
		return handled;
	}

	/**
	 * On pause restore the surrounding UI and stop listening for subtitle events.
	 */
	@Override
	public void onPause() {
		Logger.reset();
		super.onPause();
		
		// Hands control back to the host: the remote control is marked hidden and the mini
		// controller is shown again.
		getCallback().setRemoteControlHidden(true);
		
		((MainActivity)getActivity()).setMiniControllerVisible(true);
		
		try {
			// Pairs with the registration in onResume. If the receiver is not registered,
			// unregisterReceiver throws IllegalArgumentException, which is caught and logged.
			getActivity().unregisterReceiver(subtitleReceiver);
		} catch (IllegalArgumentException e) {
			Logger.logError("IllegalArgumentException in onDestroy");
		}
		Logger.logEmpty();
	}
	
	/**
	 * When playback has been completed forcibly close the fragment.
	 */
	@Override
	public void onPlaybackCompleted() {
		Logger.reset();
		closeFragment();
		Logger.logEmpty();
	}

	/**
	 * Prepares menu icons that are available based on what we are streaming.
	 */
	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		Logger.reset();
		super.onPrepareOptionsMenu(menu);

		// The remote_title item is made visible whenever the menu holds it.
		MenuItem remoteTitle = menu.findItem(R.id.remote_title);
		if (remoteTitle != null) {
			remoteTitle.setVisible(true);
		}
	
		videoStreamItem = menu.findItem(R.id.video_stream_item);
	
		// The stream item is shown only when the service is bound, isCurrentBackendChromecast
		// reports true, and the current item is a VIDEO; in every other case it is hidden.
		if (videoStreamItem != null) {
			// show substream option if we have a chromecast
			if (playbackService != null && playbackService.isCurrentBackendChromecast() 
					&& mediaItem != null && mediaItem.getMediaType() == MediaType.VIDEO) {
				videoStreamItem.setVisible(true);
	
			} else {
				videoStreamItem.setVisible(false);
			}
		}
		Logger.logEmpty();
	}
	
	/**
	 * Refreshes the displayed media information on the UI thread with the received MediaItem.
	 */
	@Override
	public void onReceivedMediaItemUpdate(MediaItem item) {
		Logger.reset();
		// A null item is ignored, and so is an update that arrives while no activity is attached.
		if (item != null) {
			Activity activity = getActivity();			
			if (activity != null) {
				// The MediaItemRefresher constructor runs on the calling thread and stores the
				// item in mediaItem at once; only the view changes wait for the UI thread.
				activity.runOnUiThread(new MediaItemRefresher(item));
			}
		}
		Logger.logEmpty();
	}

	/**
	 * Receive duration data from PlaybackService.
	 */
	@Override
	public void onReceivedPositionUpdate(int position, int duration) {
		// Both arguments are ignored, and updateTimeline reads position and duration from the
		// service again.
		updateTimeline(false, -1);
	}

	/**
	 * Force all the UI elements to update based on data including MediaItem.
	 */
	@Override
	public void onResume() {
		Logger.reset();
		super.onResume();
		
		getCallback().setRemoteControlHidden(false);
		
		// Asks a bound service for its current state and media item, so the controls show fresh
		// data after a pause.
		if (playbackService != null) {
			playbackService.requestStateUpdate();
			
			playbackService.requestMediaItemUpdate();
		}
		updatePlayPauseButton();
		
		updateRepeatButton();

		updateShuffleButton();
		
		// Sets the title, disables the drawer and hides the mini controller; onPause restores the
		// mini controller.
		String strRemoteControl = getAppContext().getString(R.string.remote_control);
		ActionBarHelper.setTitle((ActionBarActivity)getActivity(), strRemoteControl);

		((MainActivity)getActivity()).setDrawerEnabled(false);
		((MainActivity)getActivity()).setMiniControllerVisible(false);
		
		// Every subtitle action that the menu broadcasts is in this filter, along with the loading
		// and loaded actions.
		IntentFilter filter = new IntentFilter("com.selteza.android.subtitle.loading");
		filter.addAction("com.selteza.android.subtitle.loaded");
		filter.addAction("com.selteza.android.subtitle.disable");
		filter.addAction("com.selteza.android.subtitle.increase");
		filter.addAction("com.selteza.android.subtitle.decrease");
		
		getActivity().registerReceiver(subtitleReceiver, filter);
		
		// Retries a pop that closeFragment marked earlier, for example one that threw
		// IllegalStateException before the activity could take the transaction.
		if (pendingPop) {
			closeFragment();
		}
		Logger.logEmpty();
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// Reports this screen to analytics each time the fragment becomes visible.
		AnalyticsTracker.trackScreen("RemoteControlFragment");
	}

	/**
	 * Scheduler will periodically update the UI.
	 */
	ScheduledThreadPoolExecutor scheduler = new ScheduledThreadPoolExecutor(1);
	
	/**
	 * Timer task which drives the periodic update of the timeline scrub bar.
	 */
	
	private Runnable timerTask = new PostHandlerMessageTask(this);
	
	/**
	 * Handles subscription updates in order to sync the UI.
	 */
	@Override
	public void update(Observable observable, Object data) {
		// Observer notifications only bracket the logger; they trigger no UI sync.
		Logger.reset();
		Logger.logEmpty();
	}

	/**
	 * Runs one refresh step. Pictures hide the timeline, and other media update it and, while
	 * PLAYING, ask the service for fresh position info every 20 ticks.
	 */
	public void onTimerTick() {
		if (mediaItem != null && mediaItem.getMediaType() == MediaType.PICTURE) {
			updateControlsVisibility(false);
		} else {
			updateTimeline(false, -1);
			// Ticks in any state other than PLAYING leave updateTicks unchanged, so the count
			// picks up where it stopped once playback resumes.
			if (playbackState.equals(PlaybackState.PLAYING)) {
				// if we are not showing a picture we do requests once every 20 message handlings
				if (updateTicks % 20 == 0) {
					// update every 5 ~ 5000ms not using Time Counter as it may skew this.
					
					if (playbackService != null) {
						playbackService.updatePositionInfo();
					}
					// reset the counter.
					updateTicks = 0;					
				}
				
				// Trace: the first PLAYING tick sees 0, requests an update, resets to 0 and
				// increments to 1. Ticks with 1 through 19 do nothing, and the 20th reaches 20, so
				// 20 % 20 requests again. At one tick per 250 ms period that is every 5 seconds.
				updateTicks++;
			}
		}
	}

	/**
	 * Shows or hides only the elapsed time, the seek bar and the total time; the other controls
	 * are not touched.
	 */
	void updateControlsVisibility(final boolean shown) {
		if (! isMainThread()) {
			Activity context = getActivity();
			
			if (context != null) {
				context.runOnUiThread(new VisibilityToggleTask(this, shown));	
			}

			return;
		}
		
		// INVISIBLE rather than GONE keeps the space these views take, so the layout does not
		// shift when they appear.
		int visibility = shown ? View.VISIBLE : View.INVISIBLE;

		if (this.currentTimeView != null) {
			this.currentTimeView.setVisibility(visibility);
		}
		
		if (this.timelineSeekBar != null) {
			this.timelineSeekBar.setVisibility(visibility);
		}
		
		if (this.totalTimeView != null) {
			this.totalTimeView.setVisibility(visibility);
		}
	}
	
	/**
	 * Passes the chosen subtitle path to the service; with no bound service the call does nothing.
	 */
	void applySubtitleFile(String path) {
		if (playbackService != null) {
			playbackService.setSubtitleFile(path);
		}
	}
	
	/**
	 * Forwards the font colour to the service; with no bound service the call does nothing.
	 */
	final void changeSubtitleFont(String fontColor) {
		if (playbackService != null) {
			playbackService.subtitleFontChange(fontColor);
		}
	}
	
	/**
	 * Returns null before any fragment has run onCreate, or once the last one has been garbage
	 * collected.
	 */
	static RemoteControlFragment getInstance() {
		RemoteControlFragment updateFragment = null;
		if (instance == null) {
			Logger.logEmpty();
		} else {
			updateFragment = instance.get();
		}
		
		return updateFragment;
	}
	
	/**
	 * Pops this fragment off the back stack, rescheduling itself onto the UI thread if needed.
	 */
	final void closeFragment() {
		Logger.reset();
		// Off the main thread this only schedules a ProgressRefreshTask on the UI thread and
		// returns. If no activity is attached, nothing is scheduled at all.
		if (! isMainThread()) {
			Activity context = getActivity();
			if (context != null) {
				context.runOnUiThread(new ProgressRefreshTask(this));
			}
		
			Logger.logEmpty();
			return;
		}
		
		// Remember the pop so it can be retried on resume if it cannot happen now.
		pendingPop = true;
		// pendingPop is already set, so if the activity is missing or the pop throws, the next
		// onResume tries again.
		FragmentActivity activity = getActivity();
		if (activity != null) {
			
			FragmentManager fragmentManager = activity.getSupportFragmentManager();
			if (fragmentManager != null) {
	
				try {
					// popBackStack throws IllegalStateException when the activity cannot take a
					// fragment transaction at that moment; the exception is caught, and pendingPop
					// handles the retry.
					fragmentManager.popBackStack();
				} catch (IllegalStateException e) {
					Logger.logDebug("Can't pop back remote control fragment now, Wait till we load. ");
				}
			}
		}
		Logger.logEmpty();
	}
	
	/**
	 * Based on the current PlaybackService repeat mode update the repeat button icon.
	 */
	final void updateRepeatButton() {
		Logger.reset();
		if (! isMainThread()) {
			Activity context = getActivity();
			if (context != null) {
				context.runOnUiThread(new StateRefreshTask(this));
			}
		
			Logger.logEmpty();
			return;
		
		}
		
		// The button is looked up again if onDestroyView cleared the field while the view still
		// exists.
		if (repeatButton == null && getView() != null) {
			repeatButton = (ImageButton) getView().findViewById(R.id.repeat);
		}
		
		if (repeatButton == null) {
			Logger.logEmpty();
			return;
		}
		
		boolean repeatAll = false;
		boolean repeatOne = false;
		if (playbackService != null) {
			repeatAll = playbackService.isRepeat();
			repeatOne = playbackService.isRepeatOne();
		} 
		
		int repeatStateIcon;
		// Repeat-all wins if the service reports both flags. Without a bound service both stay
		// false and the off icon is shown.
		if (repeatAll) {
			repeatStateIcon = R.drawable.mc_repeat_on_selector;
		} else if (repeatOne) {
			repeatStateIcon = R.drawable.mc_repeat_one_selector;
		} else {
			repeatStateIcon = R.drawable.mc_repeat_off_selector;
		}		
		
		
		// A themed drawable is preferred; when the theme has none, the plain resource with the
		// same id is used instead.
		Drawable d = ThemeHandler.getInstance(getAppContext()).getDrawable(repeatStateIcon);
		if (d != null) {
			repeatButton.setImageDrawable(d);
		} else {
			repeatButton.setImageResource(repeatStateIcon);
		}
		
		
		Logger.logEmpty();
	}
	
	/**
	 * Based on the current PlaybackService playback state update the shuffle button icon.
	 */
	final void updateShuffleButton() {
		Logger.reset();
		if (!isMainThread()) {
			Activity context = getActivity();
			if (context != null) {
				context.runOnUiThread(new ShuffleRefreshTask(this));
			}
			Logger.logEmpty();
			return;
		}
		
		if (shuffleButton == null && getView() != null) {
			shuffleButton = (ImageButton) getView().findViewById(R.id.shuffle);
		}
		
		if (shuffleButton == null) {
			Logger.logEmpty();
			return;
		}
		
        // An unbound service counts as shuffle off.
        boolean isShuffle = playbackService != null? playbackService.isShuffle(): false;
        
        if (isShuffle) {
        	int shuffleStateIcon = R.drawable.mc_shuffle_on_selector;
        	
			Drawable d = ThemeHandler.getInstance(getAppContext()).getDrawable(shuffleStateIcon);
			if (d != null) {
				shuffleButton.setImageDrawable(d);
			} else {
				shuffleButton.setImageResource(shuffleStateIcon);
			}
        } else {
        	int shuffleStateIcon = R.drawable.mc_shuffle_off_selector;
        	
			Drawable d = ThemeHandler.getInstance(getAppContext()).getDrawable(shuffleStateIcon);
			
			if (d != null) {
				shuffleButton.setImageDrawable(d);
			} else {
				shuffleButton.setImageResource(shuffleStateIcon);
			}
        }
        Logger.logEmpty();
	}

	/**
	 * based on playback state show the play / pause options
	 */
	final void updatePlayPauseButton() {
		Logger.reset();
		if (! isMainThread()) {
			Activity context = getActivity();
			if (context != null) {
				context.runOnUiThread(new VisibilityRefreshTask(this));
			}
		
			Logger.logEmpty();
			return;
		}
		
		if (pauseButton == null && getView() != null) {
			pauseButton = (ImageButton) getView().findViewById(R.id.pause);
		}
		
		if (pauseButton == null) {
			Logger.logEmpty();
			return;
		}
		
		int iconResouce;
		// Only PLAYING shows the pause icon; PAUSED and every other state, UNKNOWN included, show
		// the play icon.
		switch (playbackState) {
		
		case PLAYING:
			iconResouce = R.drawable.ic_mc_pause_selector;
			break;
			
		case PAUSED:
			iconResouce = R.drawable.ic_mc_play_selector;
			break;

		default:
			iconResouce = R.drawable.ic_mc_play_selector;
			break;
		}
		
		Drawable d = ThemeHandler.getInstance(getAppContext()).getDrawable(iconResouce);
		if (d != null) {
			pauseButton.setImageDrawable(d);
		} else {
			pauseButton.setImageResource(iconResouce);
		}
		Logger.logEmpty();
	}
	
	private boolean isMainThread() {
		// Compares the current thread with the main looper's thread; every UI updater here
		// branches on this.
		return (Looper.getMainLooper().getThread() == Thread.currentThread());
	}
	
	/**
	 * Reset timeline values.
	 */
	final void resetTimeline() {
		// Zeroes the elapsed text and the progress but leaves the seek bar range and the views'
		// visibility unchanged.
		if (this.currentTimeView != null) {
			String elapsedTime = TimeUtils.formatDuration(0L);
			this.currentTimeView.setText(elapsedTime);
		}
		
		if (this.timelineSeekBar != null) {
			this.timelineSeekBar.setProgress(0);			
		}
	}

	/**
	 * Updates timeline when first starting up the fragment.
	 */
	private void refreshTimeline() {
		Logger.reset();
		// Sends -1 with seeking false, so the value is ignored and the position comes from the
		// service.
		updateTimeline(false, -1);
		Logger.logEmpty();
	}
	
	/**
	 * updates the timeline based on current playback state optional override of number of seconds thru media
	 */
	void updateTimeline(final boolean seeking, final int mSeconds) {
		// Off the main thread, a StateToggleTask carrying both arguments is handed to the UI
		// thread and this call returns.
		if (! isMainThread()) {
			Activity context = getActivity();
			if (context != null) {
				context.runOnUiThread(new StateToggleTask(this, seeking, mSeconds));
			}

			return;
		}		
		
		
		// With no bound service, both values stay 0, and the timeline is hidden further down.
		int position = 0;
		int duration = 0;
		
		if (playbackService != null) {
			position = playbackService.getMediaElapsedTimeInSecs();
			duration = playbackService.getMediaDurationInSecs();
		}
		
		// Don't allow position to exceed duration.
		position = (seeking ? mSeconds : position);
		// Clamping keeps the position within 0 to duration. Example: a seek to 130 s with a
		// duration of 120 becomes 120, and a seek to -5 becomes 0.
		position = Math.max(0, position);
		position = Math.min(duration, position);
		
		// A zero duration hides the timeline: nothing is loaded, the service is unbound, or the
		// length is unknown.
		boolean progressShown = (duration > 0);
		
		if (progressShown && (mediaItem == null || mediaItem.getMediaType() != MediaType.PICTURE)) {			
			updateControlsVisibility(true);

			if (this.totalTimeView != null) {
				this.totalTimeView.setText(TimeUtils.formatDuration(duration));
			}

			if (this.timelineSeekBar != null) {
				// During a seek the range and progress are left alone, so only the elapsed text
				// follows the requested position.
				if (! seeking) {
					this.timelineSeekBar.setMax(duration);
				}
			}
			
			// A seek updates the elapsed text even while suppressTimeUpdate is set; the progress
			// write is skipped here because this call is a seek.
			if (!suppressTimeUpdate || seeking) {
				if (progressEnabled) {
					if (this.currentTimeView != null) {
						String elapsedTime = TimeUtils.formatDuration(position);
						this.currentTimeView.setText(elapsedTime);
					}		
	
					if (this.timelineSeekBar != null) {
						if (!seeking) {
							this.timelineSeekBar.setProgress(position);
						}
					}
				}
			}
			
		} else {
			updateControlsVisibility(false);
		}
	}

	/**
	 * Changes visibility of any view by id in this fragment's hierarchy, and does nothing once
	 * that view or the hierarchy is gone.
	 */
	public void setViewVisibility(final int nViewId, final int visibility) {
		if (!isMainThread()) {
			Activity context = getActivity();
			if (context != null) {
				context.runOnUiThread(new ProgressUpdateTask(this, nViewId,
						visibility));
			}
			Logger.logEmpty();
			return;
		} else if (getView() != null && getView().findViewById(nViewId) != null) {
			getView().findViewById(nViewId).setVisibility(visibility);
		}
	}

	/**
	 * Only PAUSED resumes and only PLAYING pauses. Calls in any other state, or with no bound
	 * service, do nothing.
	 */
	public void togglePlayPause() {
		if (playbackService != null) {
			if (playbackState.equals(PlaybackState.PAUSED)) {
				playbackService.resumePlay();
			} else if (playbackState.equals(PlaybackState.PLAYING)) {
				playbackService.pausePlay();
			}
		}
	}

	/**
	 * Applies one media item's metadata and control visibility; it is built on the caller's thread
	 * and run on the UI thread.
	 */
	private class MediaItemRefresher implements Runnable {

		MediaItem item = null;
		
		/**
		 * A null argument falls back to the fragment's current mediaItem, and if that is also
		 * null, run() returns without changing anything.
		 */
		public MediaItemRefresher(MediaItem newItem) {
			Logger.reset();
			if (newItem != null) {
				item = newItem; 
				RemoteControlFragment.this.mediaItem = item;
			} else if (RemoteControlFragment.this.mediaItem != null) {
				item = RemoteControlFragment.this.mediaItem;
			} else {
				Logger.logWarning("No mediaItem to refresh with.");
			}
			Logger.logEmpty();
		}
		
		@Override
		public void run() {
			Logger.reset();
			if (item == null) {
				Logger.logInfo("Bailing out on update due to a null item.");
				return;
			}
			
			// Each media type sets its own mix of labels, artwork and controls. Types other than
			// AUDIO, VIDEO and PICTURE leave the views unchanged.
			switch(item.getMediaType()) {
			case AUDIO:
				if (titleView != null) {
					titleView.setText(item.getTitle());					
				}
				
				if (albumView != null) {
					albumView.setText(item.getAlbum());
					albumView.setVisibility(View.VISIBLE);
					if (albumLabel != null) {
						albumLabel.setVisibility(View.VISIBLE);
					}
				}
				if (artistView != null) {
					artistView.setText(item.getArtist());
					artistView.setVisibility(View.VISIBLE);
					if (artistLabel != null) {
						artistLabel.setVisibility(View.VISIBLE);
					}
				}
				
				if (mediaTypeIcon != null) {					
					
					Logger.logDebug("item.getThumbnail(): " + item.getThumbnail());
					
					// Without a thumbnail, the themed music drawable is centred inside the view;
					// otherwise the item's image is loaded and cropped to fill the view.
					if (item.getThumbnail() == null) {
						Drawable d = ThemeHandler.getInstance(getAppContext()).getDrawable(R.drawable.btn_my_music_full);
						mediaTypeIcon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
						mediaTypeIcon.setImageDrawable(d);
					} else {							
						mediaTypeIcon.setMediaObject(item, ImageCacheManager.ScaleType.FIT, false);
						mediaTypeIcon.setScaleType(ImageView.ScaleType.CENTER_CROP);
					}
					
				}
				
				// Rotation is hidden for audio, and the subtitle stream item is hidden with it.
				if (rotateLeftButton != null) {
					rotateLeftButton.setVisibility(View.GONE);
				}
				if (rotateRightButton != null) {
					rotateRightButton.setVisibility(View.GONE);
				}
	
				if (videoStreamItem != null) {
					videoStreamItem.setVisible(false);
				}

				break;
			case VIDEO:
				
				if (titleView != null) {
					titleView.setText(item.getTitle());
					titleView.setVisibility(View.VISIBLE);
				}

				if (albumView != null) {
					albumView.setText("");
					albumView.setVisibility(View.GONE);
					if (albumLabel != null) {
						albumLabel.setVisibility(View.GONE);
					}
				}
				
				if (artistView != null) {
					artistView.setText("");
					artistView.setVisibility(View.GONE);
					if (artistLabel != null) {
						artistLabel.setVisibility(View.GONE);
					}
				}
				
				if (mediaTypeIcon != null) {						
					mediaTypeIcon.setMediaObject(item, ImageCacheManager.ScaleType.FIT, false);
				}
				
				// The rotate buttons appear only when isCurrentBackendChromecast reports true on a
				// bound service.
				int rotateVisibility = View.GONE;
	
				if (playbackService != null && playbackService.isCurrentBackendChromecast()) {
					rotateVisibility = View.VISIBLE;
				}
	
				if (rotateLeftButton != null) {
					rotateLeftButton.setVisibility(rotateVisibility);
				}
				if (rotateRightButton != null) {
					rotateRightButton.setVisibility(rotateVisibility);
				}				
				
				if (shuffleButton != null) {
					shuffleButton.setVisibility(View.VISIBLE);
				}
				
				if (repeatButton != null) {
					repeatButton.setVisibility(View.VISIBLE);
				}
	
				// This branch only shows the item. If it was visible before, it stays visible on
				// other backends until the next menu preparation.
				if (videoStreamItem != null) {
					// show substream option if we have a chromecast
					if (playbackService != null && playbackService.isCurrentBackendChromecast()) {
						videoStreamItem.setVisible(true);
					}
				}
				
				break;
			case PICTURE:
				
				if (titleView != null) {
					titleView.setText(item.getTitle());
				}
	
				if (albumView != null) {
					albumView.setText("");
					albumView.setVisibility(View.GONE);
					if (albumLabel != null) {
						albumLabel.setVisibility(View.GONE);
					}
				}
				
				if (artistView != null) {
					artistView.setText("");
					artistView.setVisibility(View.GONE);
					if (artistLabel != null) {
						artistLabel.setVisibility(View.GONE);
					}
				}
				
				if (mediaTypeIcon != null) {						
					mediaTypeIcon.setMediaObject(item, ImageCacheManager.ScaleType.FIT, false);
				}
				
					
				// Reuses the local declared in the VIDEO case, since all cases of one switch share
				// a single block scope; it is assigned afresh here, so its earlier value does not
				// matter.
				rotateVisibility = View.GONE;
	
				if (playbackService != null && playbackService.isCurrentBackendChromecast()) {
					rotateVisibility = View.VISIBLE;
				}
	
				if (rotateLeftButton != null) {
					rotateLeftButton.setVisibility(rotateVisibility);
				}
				if (rotateRightButton != null) {
					rotateRightButton.setVisibility(rotateVisibility);
				}				
				
				if (shuffleButton != null) {
					shuffleButton.setVisibility(View.VISIBLE);
				}
				
				if (repeatButton != null) {
					repeatButton.setVisibility(View.VISIBLE);
				}
	
				// Pictures never get the subtitle stream item, whatever the backend.
				if (videoStreamItem != null) {
					videoStreamItem.setVisible(false);
				}

				break;
			default:
				break;
			}	

			Logger.logEmpty();
		}		
	}
	
	/**
	 * Builds the subtitle chooser intent from the video's path on a background thread and starts
	 * the chooser.
	 */
	class SubtitleFileTask extends AsyncTask<Void, Void, Void> {
		String path = null;

		public SubtitleFileTask(String videoPath) {
			path = videoPath;
		}

		/**
		 * True only if the file and its parent directory both exist. Exceptions are caught and
		 * give false, for example when the file exists but its path has no parent part, so
		 * getParentFile returns null.
		 */
		private boolean canAccessFile(File f) {
			try {
				if (f.exists() && f.getParentFile().exists()) {
					return true;
				}
			} catch (Exception e) {
				Logger.logWarning("Ignored Error in localCheckForFile", e);
			}

			return false;
		}

		@Override
		protected Void doInBackground(Void... params) {
			if (path != null) {
				File f = new File(path);
				
				Intent chooserIntent = new Intent(getActivity(),
						RemoteSubtitlesFileChooser.class);

				chooserIntent.putExtra("video_path_abs", path);
				boolean canAccess = canAccessFile(f);
				
				// An accessible video opens the chooser in its own directory; otherwise the
				// chooser starts at the external storage path.
				if (canAccess) {
					chooserIntent.putExtra("video_path_dir", f.getParentFile()
							.getAbsolutePath());
				} else {
					chooserIntent.putExtra("video_path_dir", Environment.getExternalStorageDirectory().getPath());
				}
				// The absolute video path is sent with the intent in every case, along with the
				// directory chosen above.
				startActivity(chooserIntent);
			}
			return null;
		}
	}
}
