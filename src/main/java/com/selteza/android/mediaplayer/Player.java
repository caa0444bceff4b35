/*
 * Plays a video in a full-screen activity and keeps the rest of the app told about it. onCreate
 * reads the path, start position and theme from the intent and wires the controls. onStart
 * registers the broadcast receivers and binds VideoService and PlaybackService, and onStop undoes
 * both. resumeVideo and playCurrentItem pick an item from the VideoService queue and hand it to
 * openVideo, which replaces the MediaPlayer and prepares it asynchronously. onPrepared then seeks,
 * starts playback and shows the controls, and onCompletion advances the queue or exits. The flags
 * prepared, transitioning and finishing gate every player call, because the surface and the
 * prepared player can arrive in either order.
 */
package com.selteza.android.mediaplayer;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.os.SystemClock;
import android.support.v7.app.ActionBarActivity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.RatingBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.selteza.android.codec.CodecDialog;
import com.selteza.android.constants.MediaConstants;
import com.selteza.android.drawable.ThemeHandler;
import com.selteza.android.filechooser.SubtitlesFileChooser;
import com.selteza.android.logging.Logger;
import com.selteza.android.mediaplayer.ui.activities.PrefsPage1;
import com.selteza.android.mediaplayer.ui.activities.VideoErrorHandlingDialogFragment;
import com.selteza.android.p.subtitle.SubtitleManager;
import com.selteza.android.playback.VideoService;
import com.selteza.android.playbackservice.IPlaybackServiceListener;
import com.selteza.android.playbackservice.PlaybackService;
import com.selteza.android.playbackservice.PlaybackServiceLocalBackend;
import com.selteza.android.structure.MediaItem;
import com.selteza.android.subtitle.SubtitleLookup;

import java.io.File;
import java.util.Calendar;

/**
 * The video player screen. It plays the VideoService queue's current item (or the file given in
 * the intent) on a surface, shows the seek bar, transport buttons and subtitles, and answers the
 * renderer through PlayerActivityController and the transport broadcasts.
 */
public class Player extends ActionBarActivity implements
	PlayerActivityController.PlayerActivityControllerListener, SurfaceHolder.Callback,
	MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener,
	VideoErrorHandlingDialogFragment.PlaybackErrorListener {

    /**
     * Stays null until VideoService is bound. Most callers check for null, but resumeVideo and
     * playCurrentItem need it set before they run.
     */
    VideoService.PlaybackBinder videoController = null;
    /**
     * A new instance is made by each openVideo, and releasePlayer sets this back to null.
     */
    MediaPlayer mediaPlayer = null;
    AudioManager audioManager = null;
    /**
     * onStop unsubscribes playbackListener from this service before dropping the reference.
     */
    PlaybackService playbackService = null;
    IPlaybackServiceListener playbackListener = new PlaybackStateListener(this);
    SubtitleLookup subtitleReader = SubtitleLookup.getInstance();

    TextView subtitleText = null;
    TextView zoomText = null;
    View bottomPanel = null;
    SeekBar timeline = null;
    TextView currentTimeText = null;
    TextView totalTimeText = null;
    TappableSurfaceView videoSurface = null;
    ImageButton pauseButton = null;
    ImageButton shuffleButton = null;
    ImageButton repeatButton = null;
    RatingBar ratingBar = null;

    Handler mainHandler = new Handler();
    /** Subtitle poll, every 200 ms while a cue file is loaded. */
    Runnable progressTask = new SubtitleUpdater(this);
    /** Once a second: time display, position report and control auto-hide. */
    Runnable hideControlsTask = new ProgressUpdater(this);

    /**
     * Follows the activity's resume and pause, not whether the video is playing.
     */
    boolean paused = false;
    /** True while the seek bar is dragged. */
    boolean finishPending = false;
    /** True while a video is being prepared. */
    boolean transitioning = false;
    /** Auto-hide of the controls; a cast device turns it off. */
    boolean controlsEnabled = true;
    /**
     * Set only by closeFromRemote.
     */
    boolean exiting = false;
    /**
     * Set at the start of finish so that a completion callback during teardown does not start the
     * next item.
     */
    boolean finishing = false;
    /**
     * Holds SystemClock.elapsedRealtime milliseconds of the last touch or key. hideControls resets
     * it to 0.
     */
    long lastInteractionTime = 0;

    /**
     * Either an absolute file path or a URI string; openVideo chooses the data source by checking
     * for a leading slash.
     */
    String filePath = null;
    String fileType = null;
    /**
     * True only when the intent's fileType is exactly "LaunchMode".
     */
    boolean launchMode = false;
    /**
     * Start offset in milliseconds. It is reset by every openVideo and used once in onPrepared.
     */
    int startPosition = 0;
    /**
     * Set and cleared by the SurfaceHolder callbacks; openVideo attaches the display only while it
     * is true.
     */
    boolean surfaceReady = false;
    /**
     * Becomes true only in onPrepared. Every play, pause and position call is a no-op or returns 0
     * until then.
     */
    boolean prepared = false;
    MediaItem currentItem = null;

    private final AudioManager.OnAudioFocusChangeListener audioFocusListener = new AudioFocusListener(this);
    private final BroadcastReceiver closeReceiver = new CloseBroadcastReceiver(this);
    private final BroadcastReceiver transportReceiver = new TransportCommandReceiver(this);
    private final BroadcastReceiver commandReceiver = new VideoCommandReceiver(this);
    private final BroadcastReceiver menuReceiver = new OptionsMenuInvalidateReceiver(this);
    private final BroadcastReceiver themeReceiver = new ThemeChangeReceiver(this);
    /** A subtitle file chosen in SubtitlesFileChooser is loaded for the video being played. */
    private final BroadcastReceiver subtitleReceiver = new BroadcastReceiver() {
	@Override
	public void onReceive(Context context, Intent intent) {
	    // loadSubtitles first removes any pending progressTask, so the post below cannot start a
	    // second poll loop.
	    loadSubtitles(filePath);
	    // Polling starts only when a prepared player has a position to match cues against; before
	    // that, onPrepared posts the task itself.
	    if (prepared && subtitleText.getVisibility() == View.VISIBLE) {
		mainHandler.post(progressTask);
	    }
	}
    };
    private final ServiceConnection videoConnection = new VideoServiceConnection(this);
    private final ServiceConnection playbackConnection = new PlaybackServiceConnection(this);
    /**
     * These record what bindService returned, so onStop unbinds only a connection that was
     * actually bound.
     */
    private boolean videoBound = false;
    private boolean playbackBound = false;

    /** The item to rate (or play) and a number: the rating for RatingTask. */
    class PlaybackSlot {
	MediaItem item;
	int position;
    }

    /** Saves a rating given on the rating bar. */
    class RatingTask extends AsyncTask<PlaybackSlot, Void, Boolean> {
	@Override
	protected Boolean doInBackground(PlaybackSlot... slots) {
	    // An empty slot, a missing item or a negative number saves nothing; a rating of 0 is still
	    // saved.
	    if (slots[0] == null || slots[0].item == null || slots[0].position < 0) {
		return false;
	    }
	    // The position field carries the rating value that is stored on the item.
	    slots[0].item.setIndex(getApplicationContext(), slots[0].position);
	    return true;
	}
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);

	// Without extras every field keeps its default, and resumeVideo falls back to the queue's
	// current item.
	Bundle extras = getIntent().getExtras();
	if (extras != null) {
	    filePath = extras.getString("filePath");
	    fileType = extras.getString("fileType");
	    // applyTheme writes the current position back under this key, so a recreated screen
	    // resumes where it was.
	    startPosition = extras.getInt("elapsedTime", 0);
	    String theme = extras.getString("theme_preference");
	    if (theme != null) {
		// The theme package is set before resolveVariantId so that the variant is looked up in the
		// new package.
		ThemeHandler.getInstance(getApplicationContext()).setThemePackage(theme);
	    }
	}
	// equals is called on the literal, so a null fileType simply gives false.
	launchMode = "LaunchMode".equals(fileType);

	int themeId = ThemeHandler.getInstance(getApplicationContext()).resolveVariantId(R.style.aViaMediaPlayerThemeNowPlaying);
	// A negative id means no variant was found, and the theme from the manifest stays.
	if (themeId >= 0) setTheme(themeId);
	getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
		WindowManager.LayoutParams.FLAG_FULLSCREEN);

	setContentView(R.layout.videoplayer);
	audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

	videoSurface = (TappableSurfaceView) findViewById(R.id.video_surface);
	// Registering here makes surfaceCreated and surfaceDestroyed keep surfaceReady and the
	// player's display in step.
	videoSurface.getHolder().addCallback(this);
	videoSurface.addListener(new SurfaceGestureListener(this));
	videoSurface.setMouseListener(new SurfaceTapListener(this));
	videoSurface.setOnFocusChangeListener(new ControlsShowOnFocusListener(this));

	subtitleText = (TextView) findViewById(R.id.subtitle_text);
	zoomText = (TextView) findViewById(R.id.zoom_text);
	bottomPanel = findViewById(R.id.bottom_panel);
	currentTimeText = (TextView) findViewById(R.id.current_time);
	totalTimeText = (TextView) findViewById(R.id.total_time);
	timeline = (SeekBar) findViewById(R.id.timeline);
	timeline.setOnSeekBarChangeListener(new SeekBarListener(this));
	timeline.setOnTouchListener(new ControlsTouchListener(this));

	View.OnFocusChangeListener focusListener = new ControlsFocusListener(this);
	pauseButton = setupButton(R.id.pause, new PauseClickListener(this), focusListener);
	setupButton(R.id.next, new NextClickListener(this), focusListener);
	setupButton(R.id.prev, new PreviousClickListener(this), focusListener);
	shuffleButton = setupButton(R.id.shuffle, new ShuffleClickListener(this), focusListener);
	repeatButton = setupButton(R.id.repeat, new RepeatClickListener(this), focusListener);
	setupButton(R.id.zoom, new ZoomClickListener(this), focusListener);
	ratingBar = (RatingBar) findViewById(R.id.ratings);
	ratingBar.setOnRatingBarChangeListener(new RatingChangeListener(this));

	// This registration is cleared again in finish through clearControllerListener.
	PlayerActivityController.getInstance().setPlayerActivityControllerListener(this);
    }

    /**
     * Returns the button so callers can keep the ones whose icon or selection they change later;
     * next, prev and zoom are not kept.
     */
    private ImageButton setupButton(int id, View.OnClickListener click, View.OnFocusChangeListener focus) {
	ImageButton button = (ImageButton) findViewById(id);
	button.setOnClickListener(click);
	button.setOnFocusChangeListener(focus);
	return button;
    }

    @Override
    protected void onStart() {
	super.onStart();
	// Marks local playback as being on the now-playing screen while the activity is visible;
	// onStop sets it back to false.
	PlaybackServiceLocalBackend.getInstance().setLocalPlaybackOnNowPlayingScreen(true);
	// Each receiver registered here is unregistered in onStop, so they listen only between start
	// and stop.
	registerReceiver(closeReceiver, new IntentFilter("com.selteza.android.videoplayer.close"));
	IntentFilter transportFilter = new IntentFilter();
	transportFilter.addAction("com.selteza.android.avrtansport.command.play");
	transportFilter.addAction("com.selteza.android.avrtansport.command.pause");
	transportFilter.addAction("com.selteza.android.avrtansport.command.previous");
	transportFilter.addAction("com.selteza.android.avrtansport.command.next");
	transportFilter.addAction("com.selteza.android.avrtansport.command.stop");
	transportFilter.addAction("com.selteza.android.avrtansport.command.seek");
	registerReceiver(transportReceiver, transportFilter);
	IntentFilter commandFilter = new IntentFilter();
	commandFilter.addAction("com.selteza.android.return.to.main.menu");
	commandFilter.addAction("com.selteza.android.video.pause");
	commandFilter.addAction("com.selteza.android.video.play");
	commandFilter.addAction("com.selteza.android.video.stop");
	registerReceiver(commandReceiver, commandFilter);
	registerReceiver(menuReceiver, new IntentFilter("com.selteza.android.mediaplayer.invalidate_options_menu_intent"));
	registerReceiver(themeReceiver, new IntentFilter("com.selteza.android.utils.theme.changed"));
	registerReceiver(subtitleReceiver, new IntentFilter("com.selteza.android.subtitle.loaded"));

	// BIND_AUTO_CREATE starts each service if it is not running; the results decide whether onStop
	// unbinds.
	videoBound = bindService(new Intent(this, VideoService.class), videoConnection, Context.BIND_AUTO_CREATE);
	playbackBound = bindService(new Intent(this, PlaybackService.class), playbackConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    protected void onResume() {
	super.onResume();
	paused = false;
	videoSurface.setKeepScreenOn(true);
	// Removing the task before posting it keeps a repeated resume from running two update loops.
	// The first run comes after 1000 ms.
	videoSurface.removeCallbacks(hideControlsTask);
	videoSurface.postDelayed(hideControlsTask, 1000);
    }

    @Override
    protected void onPause() {
	super.onPause();
	paused = true;
	videoSurface.setKeepScreenOn(false);
	// The pause only happens when the video is actually playing, so leaving an already paused
	// video sends no second paused broadcast.
	if (mediaPlayer != null && prepared && mediaPlayer.isPlaying()) {
	    pause();
	}
    }

    @Override
    protected void onStop() {
	super.onStop();
	PlaybackServiceLocalBackend.getInstance().setLocalPlaybackOnNowPlayingScreen(false);
	// All six calls share one try, so an exception from any of them ends the block at that call
	// and is logged once.
	try {
	    unregisterReceiver(closeReceiver);
	    unregisterReceiver(transportReceiver);
	    unregisterReceiver(commandReceiver);
	    unregisterReceiver(menuReceiver);
	    unregisterReceiver(themeReceiver);
	    unregisterReceiver(subtitleReceiver);
	} catch (IllegalArgumentException e) {
	    Logger.logInfo("Receiver was not registered.");
	}
	// The listener is unsubscribed before the service is unbound, while the reference is still
	// valid.
	if (playbackService != null) {
	    playbackService.unsubscribe(playbackListener);
	    playbackService = null;
	}
	if (playbackBound) {
	    unbindService(playbackConnection);
	    playbackBound = false;
	}
	if (videoBound) {
	    unbindService(videoConnection);
	    videoBound = false;
	}
    }

    @Override
    protected void onDestroy() {
	// The player is released before the activity is torn down, so no decoder is left holding the
	// surface.
	releasePlayer();
	super.onDestroy();
    }

    private void clearControllerListener() {
	PlayerActivityController.getInstance().setPlayerActivityControllerListener(null);
    }

    /**
     * Called once VideoService is bound: the queue's item with this path becomes current, then it
     * plays from the given start position.
     */
    void resumeVideo() {
	// Makes the queue's current entry the one with this path, so that nowPlaying below returns it.
	if (filePath != null) {
	    videoController.selectItemWithPath(filePath);
	}
	MediaItem item = videoController.nowPlaying();
	// With no path from the intent, the queue's current item supplies it.
	if (filePath == null && item != null) {
	    filePath = item.getFilePath();
	}
	// With neither a path nor a queue item there is nothing to open, so the screen closes.
	if (filePath == null) {
	    Logger.logError("Player: nothing to play.");
	    finish();
	    return;
	}
	currentItem = item;
	// A player that is already prepared keeps its position; otherwise the intent's offset is used,
	// so a recreate with elapsedTime 90000 reopens the video at 1:30.
	openVideo(filePath, mediaPlayer != null && prepared ? getCurrentPosition() : startPosition);
    }

    /** Plays the queue's current item from its start. */
    private void playCurrentItem() {
	// An empty queue closes the player; otherwise the item plays from 0.
	MediaItem item = videoController.nowPlaying();
	if (item == null) {
	    finish();
	    return;
	}
	currentItem = item;
	filePath = item.getFilePath();
	openVideo(filePath, 0);
    }

    private void openVideo(String path, int startMs) {
	// The old player is released first, and transitioning stays true until onPrepared or onError,
	// so a late completion from the old video is ignored.
	releasePlayer();
	transitioning = true;
	prepared = false;
	startPosition = startMs;
	sendVideoBroadcast("com.selteza.android.mediaplayer.facade.video.transitioning");
	// Callers set currentItem before this call, so subtitles and rating are loaded for the new
	// video.
	loadSubtitles(path);
	loadRating();

	mediaPlayer = new MediaPlayer();
	mediaPlayer.setOnPreparedListener(this);
	mediaPlayer.setOnCompletionListener(this);
	mediaPlayer.setOnErrorListener(this);
	mediaPlayer.setOnTimedTextListener(new SubtitleTimedTextListener(this));
	mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
	try {
	    // A leading slash means a local file; anything else is parsed as a URI and resolved
	    // through this context.
	    if (path.startsWith("/")) {
		mediaPlayer.setDataSource(path);
	    } else {
		mediaPlayer.setDataSource(this, Uri.parse(path));
	    }
	    // If the surface is not there yet, surfaceCreated attaches it when it arrives.
	    if (surfaceReady) {
		mediaPlayer.setDisplay(videoSurface.getHolder());
	    }
	    // The result comes back through onPrepared on success or onError on failure.
	    mediaPlayer.prepareAsync();
	} catch (Exception e) {
	    Logger.logError("Player: cannot open " + path, e);
	    // A setup failure goes through the same onError path as a playback error, which also
	    // releases this player.
	    onError(mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
	}
    }

    /** Looks for a subtitle file beside the video and loads its cues. */
    private void loadSubtitles(String path) {
	// Stops the poll for the old cues before the track changes.
	mainHandler.removeCallbacks(progressTask);
	subtitleText.setText(null);
	// The subtitle track is looked up by the video path; with none found, the reader is cleared so
	// old cues cannot show.
	SubtitleManager.Track track = SubtitleManager.getInstance().getTrack(path);
	if (track != null && track.path != null) {
	    SubtitleManager.getInstance().importSubtitle(new File(track.path), path);
	    subtitleText.setVisibility(View.VISIBLE);
	} else {
	    subtitleReader.clear();
	    subtitleText.setVisibility(View.INVISIBLE);
	}
    }

    private void loadRating() {
	if (currentItem != null) {
	    // The bar shows the stored rating of the item; with no current item it keeps its last
	    // value.
	    ratingBar.setRating(currentItem.getIndexFor(getApplicationContext()));
	}
    }

    private void releasePlayer() {
	mainHandler.removeCallbacks(progressTask);
	if (mediaPlayer != null) {
	    try {
		// reset can throw in some player states; catching it still lets release run and the field
		// be cleared.
		mediaPlayer.reset();
	    } catch (IllegalStateException e) {
		Logger.logError("Player: reset failed", e);
	    }
	    mediaPlayer.release();
	    mediaPlayer = null;
	}
	// prepared is cleared even when there was no player, so position calls return 0 from here on.
	prepared = false;
	if (audioManager != null) {
	    audioManager.abandonAudioFocus(audioFocusListener);
	}
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
	prepared = true;
	transitioning = false;
	configureProgressBar(true, true);
	if (videoController != null) {
	    // The queue stores the zoom mode as an ordinal, so the stored number must be a valid
	    // ZoomMode index.
	    resizeVideo(MediaConstants.ZoomMode.values()[videoController.getZoomType()], false);
	}
	// An offset of 0 starts from the beginning without a seek.
	if (startPosition > 0) {
	    mp.seekTo(startPosition);
	    showProgress(startPosition);
	}
	if (currentItem != null) {
	    // The backend is told which item is playing only once it is prepared.
	    PlaybackServiceLocalBackend.getInstance().setCurrentMediaItem(currentItem);
	}
	play();
	showControls();
	if (subtitleText.getVisibility() == View.VISIBLE) {
	    mainHandler.post(progressTask);
	}
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
	// Completions during a track switch or while closing are ignored.
	if (finishing || transitioning) {
	    return;
	}
	sendVideoBroadcast("com.selteza.android.mediaplayer.facade.video.stopped");
	// next returns false at the end of the queue; with repeat on, playCurrentItem still plays
	// whatever nowPlaying then returns.
	if (videoController != null && (videoController.next() || videoController.isRepeat())) {
	    playCurrentItem();
	} else {
	    saveAndExit();
	}
    }

    /**
     * The error dialog offers the next video or cancel. A format the device cannot decode also
     * opens the codec dialog, unless its remind-later date (a day of the year) is still ahead.
     */
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
	Logger.logError("Player: media error " + what + "/" + extra);
	// transitioning is cleared so later completions are not suppressed, and the player is released
	// before any dialog opens.
	transitioning = false;
	sendVideoBroadcast("com.selteza.android.mediaplayer.facade.video.no_media_present");
	releasePlayer();
	SharedPreferences codecPreferences = getSharedPreferences("codecPreferences", Context.MODE_PRIVATE);
	// The stored date defaults to 0, so the codec dialog shows unless a later day was saved. With
	// 200 saved it is skipped on day 150 and shown from day 200.
	if (extra == MediaPlayer.MEDIA_ERROR_UNSUPPORTED
		&& Calendar.getInstance().get(Calendar.DAY_OF_YEAR) >= codecPreferences.getInt("remind_later_date", 0)) {
	    Intent codec = new Intent(this, CodecDialog.class);
	    codec.putExtra("codec_package", getString(R.string.codec_package));
	    codec.putExtra("show_remind_me_later", true);
	    startActivity(codec);
	}
	// The error dialog opens for every error; its title is null when no item is current.
	new VideoErrorHandlingDialogFragment(currentItem != null ? currentItem.getTitle() : null)
		.show(getSupportFragmentManager(), "video_error");
	// Returning true tells MediaPlayer the error was handled, so it does not go on to call
	// onCompletion.
	return true;
    }

    @Override
    public void onNextChosen() {
	nextTrack();
    }

    @Override
    public void onCancelChosen() {
	finish();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
	// Whichever comes second, surface or player, attaches the display.
	surfaceReady = true;
	if (mediaPlayer != null) {
	    mediaPlayer.setDisplay(holder);
	}
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) { }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
	// The display is detached because the holder is no longer usable once the surface is gone.
	surfaceReady = false;
	if (mediaPlayer != null) {
	    mediaPlayer.setDisplay(null);
	}
    }

    /** Starts or resumes the prepared video. */
    void play() {
	if (mediaPlayer == null || !prepared) {
	    return;
	}
	// Audio focus is requested on every play; releasePlayer gives it up.
	audioManager.requestAudioFocus(audioFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
	// start runs only when not already playing, but the backend state and the broadcast are
	// updated either way.
	if (!mediaPlayer.isPlaying()) {
	    mediaPlayer.start();
	}
	PlaybackServiceLocalBackend.getInstance().setVideoIsPaused(false);
	refreshPauseButton();
	sendVideoBroadcast("com.selteza.android.mediaplayer.facade.video.playing");
    }

    void pause() {
	if (mediaPlayer == null || !prepared) {
	    return;
	}
	// Pausing a player that is not playing is skipped, while the paused state is still reported.
	if (mediaPlayer.isPlaying()) {
	    mediaPlayer.pause();
	}
	PlaybackServiceLocalBackend.getInstance().setVideoIsPaused(true);
	refreshPauseButton();
	sendVideoBroadcast("com.selteza.android.mediaplayer.facade.video.paused_playback");
    }

    void togglePlayPause() {
	updateInteractionTime();
	// Counts as an interaction, so the idle timer restarts before playback toggles.
	if (mediaPlayer != null && prepared && mediaPlayer.isPlaying()) {
	    pause();
	} else {
	    play();
	}
    }

    void nextTrack() {
	updateInteractionTime();
	if (videoController == null) {
	    Logger.logError("nextTrack: videoController is null.");
	    return;
	}
	// The result of next is not checked; playCurrentItem plays whatever item is current
	// afterwards, or finishes when there is none.
	videoController.next();
	playCurrentItem();
    }

    void previousTrack() {
	updateInteractionTime();
	if (videoController == null) {
	    Logger.logError("previousTrack: videoController is null.");
	    return;
	}
	videoController.previous();
	playCurrentItem();
    }

    /** Stops the video and closes the player. */
    void stopPlayback() {
	// stop is called only on a prepared player; finish then releases it.
	if (mediaPlayer != null && prepared) {
	    mediaPlayer.stop();
	}
	sendVideoBroadcast("com.selteza.android.mediaplayer.facade.video.stopped");
	finish();
    }

    void pauseFromRemote() {
	pause();
	// A remote pause also brings the controls back into view.
	showControls();
    }

    void playFromRemote() {
	play();
    }

    void closeFromRemote() {
	// Marks the close as coming from a remote command before playback stops.
	exiting = true;
	stopPlayback();
    }

    /** Reports where the video stopped, then closes the player. */
    void saveAndExit() {
	// The position is read before finish, because finish releases the player and
	// getCurrentPosition would then return 0.
	if (mediaPlayer != null && prepared) {
	    PlaybackServiceLocalBackend.getInstance().setLocalPlaybackPositionAndDuration(
		Long.valueOf(getCurrentPosition()), Long.valueOf(getDuration()));
	}
	finish();
    }

    @Override
    public void finish() {
	// finishing is set first so completions that fire during release are ignored; the controller
	// listener is cleared so no further remote calls reach this screen.
	finishing = true;
	releasePlayer();
	clearControllerListener();
	super.finish();
    }

    @Override
    public void onPlayVideo() {
	// Controller callbacks may arrive on another thread, so each one is moved to the UI thread
	// before it touches the player or views.
	runOnUiThread(new Runnable() {
	    public void run() { playFromRemote(); }
	});
    }

    @Override
    public void onPauseVideo() {
	runOnUiThread(new Runnable() {
	    public void run() { pauseFromRemote(); }
	});
    }

    @Override
    public void onStopVideo() {
	runOnUiThread(new Runnable() {
	    public void run() { closeFromRemote(); }
	});
    }

    private void sendVideoBroadcast(String action) {
	Intent broadcast = new Intent(action);
	if (currentItem != null) {
	    // The item is cast to Parcelable, so MediaItem must be parcelable for the extra to be
	    // attached.
	    broadcast.putExtra("com.selteza.android.mediaplayer.facade.facade_playing_item", (Parcelable) currentItem);
	}
	getApplicationContext().sendBroadcast(broadcast);
    }

    void updateInteractionTime() {
	lastInteractionTime = SystemClock.elapsedRealtime();
    }

    public void showControls() {
	bottomPanel.setVisibility(View.VISIBLE);
	updateInteractionTime();
    }

    void hideControls() {
	// 0 marks no recent interaction, so ProgressUpdater does not hide again.
	lastInteractionTime = 0;
	// Hiding only changes visibility; the panel keeps its layout space.
	bottomPanel.setVisibility(View.INVISIBLE);
    }

    public void setControlsEnabled(boolean enabled) {
	// Only stores the flag; the code that hides the controls reads it.
	controlsEnabled = enabled;
    }

    /** A theme change: the new theme package is set and the screen is built again. */
    void applyTheme(String theme) {
	ThemeHandler.getInstance(getApplicationContext()).setThemePackage(theme);
	getIntent().putExtra("theme_preference", theme);
	// The position goes into the intent that onCreate reads after recreate.
	getIntent().putExtra("elapsedTime", getCurrentPosition());
	recreate();
    }

    /**
     * Sets the seek bar to the video's length (and to 0 when resetProgress) and shows the queue's
     * shuffle and repeat state on their buttons when refreshModes.
     */
    void configureProgressBar(boolean resetProgress, boolean refreshModes) {
	// Before onPrepared getDuration returns 0, so the bar and the total time show 0 until a video
	// is ready.
	int duration = getDuration();
	timeline.setMax(duration);
	totalTimeText.setText(formatMillis(duration));
	if (resetProgress) {
	    showProgress(0);
	}
	if (refreshModes && videoController != null) {
	    shuffleButton.setSelected(videoController.isShuffle());
	    // The repeat button is selected for both repeat-all and repeat-one.
	    repeatButton.setSelected(videoController.isRepeat() || videoController.isRepeatOne());
	}
    }

    /**
     * FIT keeps the video's aspect inside the screen, FILL stretches it over the screen. The
     * queue remembers the mode; showLabel shows its name for a moment.
     */
    void resizeVideo(MediaConstants.ZoomMode mode, boolean showLabel) {
	if (videoController != null) {
	    videoController.setZoomType(mode.ordinal());
	}
	View parent = (View) videoSurface.getParent();
	int width = parent.getWidth();
	int height = parent.getHeight();
	ViewGroup.LayoutParams lp = videoSurface.getLayoutParams();
	// FIT needs a prepared player with known video size and a laid-out parent; otherwise the
	// surface falls back to filling the parent.
	if (mode == MediaConstants.ZoomMode.FIT && mediaPlayer != null && prepared
		&& mediaPlayer.getVideoWidth() > 0 && mediaPlayer.getVideoHeight() > 0
		&& width > 0 && height > 0) {
	    float videoAspect = (float) mediaPlayer.getVideoWidth() / mediaPlayer.getVideoHeight();
	    // For a 1920x1080 parent and a 720x1280 video, 1920 > 1080*0.5625 = 607.5, so the width
	    // becomes 607. A 16:9 video in a 1920x1200 parent takes the other branch and gets height
	    // 1920/1.778 = 1080.
	    if (width > height * videoAspect) {
		width = (int) (height * videoAspect);
	    } else {
		height = (int) (width / videoAspect);
	    }
	    lp.width = width;
	    lp.height = height;
	} else {
	    lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
	    lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
	}
	videoSurface.setLayoutParams(lp);
	if (showLabel) {
	    // The label is made visible here and nothing in this method hides it again.
	    zoomText.setText(mode == MediaConstants.ZoomMode.FIT ? R.string.zoom_fit : R.string.zoom_fill);
	    zoomText.setVisibility(View.VISIBLE);
	}
    }

    void refreshPauseButton() {
	// The icon is chosen from the player's real state, not from the paused field.
	boolean playing = mediaPlayer != null && prepared && mediaPlayer.isPlaying();
	pauseButton.setImageResource(playing ? R.drawable.ic_mc_pause_selector : R.drawable.ic_mc_play_selector);
    }

    /** 75000 gives "1:15", 3723000 gives "1:02:03". */
    String formatMillis(int millis) {
	// Division drops the remainder, so 59999 ms shows as "0:59". Hours appear only from 3600000 ms
	// on.
	int seconds = millis / 1000;
	int hours = seconds / 3600;
	int minutes = (seconds / 60) % 60;
	seconds = seconds % 60;
	if (hours > 0) {
	    return String.format("%d:%02d:%02d", hours, minutes, seconds);
	}
	return String.format("%d:%02d", minutes, seconds);
    }

    int getCurrentPosition() {
	// Both getters return 0 until the player is prepared.
	if (mediaPlayer == null || !prepared) {
	    return 0;
	}
	return mediaPlayer.getCurrentPosition();
    }

    int getDuration() {
	if (mediaPlayer == null || !prepared) {
	    return 0;
	}
	return mediaPlayer.getDuration();
    }

    void showProgress(int millis) {
	timeline.setProgress(millis);
	currentTimeText.setText(formatMillis(millis));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
	switch (keyCode) {
	case KeyEvent.KEYCODE_MEDIA_NEXT:
	    nextTrack();
	    return true;
	case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
	    previousTrack();
	    return true;
	case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
	case KeyEvent.KEYCODE_SPACE:
	    togglePlayPause();
	    return true;
	case KeyEvent.KEYCODE_MEDIA_PLAY:
	    play();
	    return true;
	case KeyEvent.KEYCODE_MEDIA_PAUSE:
	    pause();
	    return true;
	case KeyEvent.KEYCODE_MEDIA_STOP:
	    stopPlayback();
	    return true;
	// Back saves the position through saveAndExit instead of the default close.
	case KeyEvent.KEYCODE_BACK:
	    // Returning true keeps the default back handling from also running.
	    saveAndExit();
	    return true;
	default:
	    return super.onKeyDown(keyCode, event);
	}
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
	getMenuInflater().inflate(R.menu.videoplayer_menu, menu);
	return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
	switch (item.getItemId()) {
	case R.id.go_pro:
	    // With no queue bound, the item is consumed and no dialog opens.
	    if (videoController == null) {
		return true;
	    }
	    // Buying closes the player (the purchase runs on the main screen); No releases the store.
	    new AlertDialog.Builder(this)
		.setTitle(R.string.go_pro_title)
		.setMessage(R.string.go_pro_dialog_text)
		.setPositiveButton(R.string.start_purchase, new ConfirmExitDialogListener(this))
		.setNegativeButton(R.string.no, new CancelDialogListener(this))
		.show();
	    return true;
	case R.id.settings:
	    startActivity(new Intent(getApplicationContext(), PrefsPage1.class));
	    return true;
	case R.id.help:
	    // Opens the help page in whichever app handles ACTION_VIEW for that address.
	    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.help_url))));
	    return true;
	case R.id.video_stream_item:
	    // The chooser opens in the video's folder (in external storage when it has none here).
	    Intent chooser = new Intent(getApplicationContext(), SubtitlesFileChooser.class);
	    chooser.putExtra("video_path_abs", filePath);
	    // getParentFile is null for a path without a folder, and then only the video path is sent
	    // to the chooser.
	    File folder = new File(filePath).getParentFile();
	    if (folder != null && folder.exists()) {
		chooser.putExtra("video_path_dir", folder.getPath());
	    }
	    startActivity(chooser);
	    return true;
	default:
	    // Any other item goes to the default handling.
	    return super.onOptionsItemSelected(item);
	}
    }
}
