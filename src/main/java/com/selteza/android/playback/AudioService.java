/*
 * Plays the items of a playlist as a long-lived Android service and keeps a foreground
 * notification, home-screen widgets and a remote-control media session in step with the player. A
 * start request posts a message to handler through sendPrepareMediaPlayerForUri, and
 * prepareMediaPlayerForUri then points the PlayerProxy at the current item's URI and prepares it
 * asynchronously. When no URI is available yet, a background PrepareTask restores the Dropbox
 * session and sends the request again. Failures go to handleUriError, which retries the same item
 * with an encoded URI, steps forward with one fewer retry, or broadcasts a stop.
 * startPlaybackService starts sound only after audio focus is granted. Display text and artwork
 * are shared through nowPlaying, filled by refreshNotificationData and ArtworkTask and read by
 * buildRemoteViews and updateMediaSessionState.
 */
package com.selteza.android.playback;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.RemoteControlClient;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.ParcelUuid;
import android.os.Parcelable;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.widget.RemoteViews;

import com.selteza.android.appwidget.AviaAppWidgetProvider;
import com.selteza.android.browsing.BrowsingManager;
import com.selteza.android.browsing.BrowsingPlaylist;
import com.selteza.android.browsing.Playlist;
import com.selteza.android.constants.MediaConstants;
import com.selteza.android.constants.MediaConstants.MediaType;
import com.selteza.android.dropbox.DropboxManager;
import com.selteza.android.helpers.TimeUtils;
import com.selteza.android.imagecache.ImageCacheManager;
import com.selteza.android.imagecache.ImageRequest;
import com.selteza.android.logging.Logger;
import com.selteza.android.mediaplayer.AudioRemoteControlReceiver;
import com.selteza.android.mediaplayer.R;
import com.selteza.android.mediaplayer.ui.activities.MainActivity;
import com.selteza.android.playback.player.Player.CompletionCallback;
import com.selteza.android.playback.player.Player.PreparedCallback;
import com.selteza.android.playback.state.PlayerProxy;
import com.selteza.android.playback.state.PlayerState.StateType;
import com.selteza.android.playback.playlist.Direction;
import com.selteza.android.playback.playlist.PlaylistEntry;
import com.selteza.android.playback.session.MediaSession;
import com.selteza.android.playback.session.MediaSessionHelper;
import com.selteza.android.structure.MediaItem;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Random;
import java.util.UUID;

/**
 * Clients in the same process control playback through LocalBinder. IncomingHandler, reached
 * through the messenger, keeps the list of registered client Messengers, and state changes go out
 * as internal broadcast intents.
 */
public class AudioService extends Service {
	/**
	 * Holds the text and artwork shown by the notification, the widgets and the media session. The
	 * service creates one instance in onCreate, and its fields are overwritten for each new item.
	 */
	class NowPlayingInfo {
		String title = null;
		String text = null;
		String subtitle = null;
		String extra = null;
		Uri artworkUri = null;
		long duration;
		Bitmap artwork = null;
		ArtworkTask artworkTask = null;
		
		private NowPlayingInfo() {}
		
		/**
		 * A newly prepared item needs its own artwork: the loaded bitmap and the finished task of
		 * the previous item are dropped, so the next refresh loads again.
		 */
		public void onPrepared() {
			// With artwork null and artworkUri still set, buildRemoteViews keeps the layout's
			// default icon until the new load finishes.
			artwork = null;
			artworkTask = null;
		}
		
		/**
		 * Resets every field, including artworkTask, so the next refreshNotificationData may
		 * launch a new artwork load.
		 */
		public void clear() {
			title = null;
			text = null;
			subtitle = null;
			extra = null;
			artworkUri = null;
			duration = 0L;
			artwork = null;
			artworkTask = null;
		}
	}
	
	/**
	 * Decodes the current item's thumbnail on a worker thread into nowPlaying.artwork. The Boolean
	 * it is given passes through unchanged to updateNotification, which runs on the UI thread.
	 */
	class ArtworkTask extends AsyncTask<Boolean, Void, Boolean> {

		@Override
		protected Boolean doInBackground(Boolean... params) {
			/* Load up artwork */
			
			final MediaItem item = getCurrentItem();
			// This is the same flag that updateNotification takes: true rebuilds and reposts the
			// notification, false only refreshes the session and the widgets.
			final Boolean fromPlayOrResume = params[0];
			
			/* Only load artwork if the media has an artwork URI */
			if(item.getThumbnail() != null) {
				// Any failure leaves artwork unset. The session then gets a null bitmap, while the
				// notification and widgets keep their default icon because artworkUri is non-null.
				try {
					// The grid item dimension in pixels is used for both sides, so the request
					// asks for a square image scaled with FIT.
					final int artworkSize = getResources().getDimensionPixelSize(R.dimen.gridItemDim);
					final ImageRequest request = item.buildThumbnailRequest(artworkSize, artworkSize, ImageCacheManager.ScaleType.FIT, false);
					nowPlaying.artwork = bitmapLoader.getBitmap(request,false);				
				} catch(Exception ex) {
					// The exception is only logged. The task still returns the flag, so the
					// notification refresh in onPostExecute happens anyway.
					Logger.logDebug("Caught exception " + ex);
				}
			}
			
			/* We've updated the artwork, we can update the UI (notification) now */
			return fromPlayOrResume;
		}
		
		/**
		 * Helper method for updating the UI once the background task has completed
		 */
		protected void updateForeground(Boolean fromPlayOrResume) {
			// Runs on the UI thread after the bitmap is stored, so the rebuilt views pick up the
			// new artwork.
			AudioService.this.updateNotification(fromPlayOrResume);
		}
		
		@Override
		protected void onPostExecute(Boolean fromPlayOrResume) {
			updateForeground(fromPlayOrResume);
		}
		
	}
	
	class PrepareTask extends AsyncTask<Object, Void, Object[]> {

		/**
		 * params holds the array built in prepareMediaPlayerForUri: [0] Boolean encode flag, [1]
		 * Integer retries left, [2] this AudioService. The Dropbox session is restored before the
		 * local path is requested, and all of this runs off the main thread.
		 */
		protected Object[] doInBackground(Object... params) {
			if (!DropboxManager.getInstance().isLinked()) {
				final AudioService audioService = (AudioService)params[2];
				DropboxManager.getInstance().restoreSession(audioService);
			}
			getCurrentUri(true);
			
			return params;
		}
		
		/**
		 * The request is sent again with useBlockingTaskIfNeeded false. If the URI is still null,
		 * prepareMediaPlayerForUri returns without launching another task, so this cannot loop.
		 */
		protected void onPostExecute(Object[] params) {
			final Boolean encodeUri = (Boolean)params[0];
			final Integer remainingTries = (Integer)params[1];
			sendPrepareMediaPlayerForUri(encodeUri, remainingTries.intValue(), false);
		}
	}
	
	/**
	 * This static reference is weak, so it does not keep the service alive. getInstance returns
	 * null before onCreate and after the service object has been collected.
	 */
	private static WeakReference<AudioService> instance = null;
	
	PlayerProxy mediaPlayer = null;
	private MediaSession mediaButtonSession;
	private Playlist playlist = null;
	MediaItem currentItem = null;
	/**
	 * Filled and emptied by IncomingHandler. Because it is an ArrayList, a Messenger registered
	 * twice appears twice, and one unregister removes only the first copy.
	 */
	ArrayList<Messenger> clients = new ArrayList<Messenger>();
	AudioManager audioManager;
	
	private AppWidgetManager appWidgetManager = null;
	ComponentName remoteControlReceiver, mediaButtonReceiver;
	/**
	 * Each PendingIntent takes the next value and the counter is never reset. The four button
	 * intents share one action and differ only in their KeyEvent extra, which Android does not use
	 * to tell intents apart. With a shared request code they would collapse into one
	 * PendingIntent, and FLAG_UPDATE_CURRENT would overwrite its extra.
	 */
	private int requestCode = 0;
	BrowsingManager mediaLibrary;
	private ImageCacheManager bitmapLoader = null;
	NowPlayingInfo nowPlaying = null;
	NotificationManager notificationManager;
	
	PowerManager powerManager = null;
	PowerManager.WakeLock wakeLock = null;
	
	WifiManager wifiManager = null;
	WifiManager.WifiLock wifiLock = null;
	
	/**
	 * Holds milliseconds. playPlaylist stores seconds times 1000, so 90 becomes 90000.
	 */
	int resumePosition = 0;
	boolean shuffleEnabled = false;
	/**
	 * Set true once startPlaybackService starts the player, and cleared by stopPlayer and by a
	 * failed prepare. handleUriError branches on it.
	 */
	boolean playbackStarted = false;
	private boolean suppressTransition = false;
	/**
	 * When true, an item that cannot be prepared is skipped forward. When false, handleUriError
	 * broadcasts a stop instead.
	 */
	boolean autoAdvance = true;
	
	Notification notification = null;
	
	private TelephonyManager telephonyManager;
	
	private AudioManager.OnAudioFocusChangeListener audioFocusListener = new AudioFocusListener(this);
	
	/**
	 * LocalBinder.getService hands out this messenger's binder, so clients can register a reply
	 * Messenger with what 1 and remove it with what 2.
	 */
	final Messenger messenger = new Messenger(new IncomingHandler());
	/**
	 * Receives the messages built in sendPrepareMediaPlayerForUri, whose bundle keys carry the
	 * three prepare arguments.
	 */
	Handler handler = new PrepareMediaHandler(this);
	private CompletionCallback completionListener = new MediaCompletionListener(this);
	private PreparedCallback preparedListener = new MediaPreparedListener(this);
	
	final LocalBinder binder = new LocalBinder();
	private PhoneStateListener phoneStateListener = new PhoneCallListener(this);
	
	static class IncomingHandler extends Handler  {
		/**
		 * The handler is static and looks up the service through the weak instance, so messages
		 * that arrive after the service is gone are dropped.
		 */
		@Override
		public void handleMessage(Message msg) {
			final AudioService audioService = getInstance();
			if(audioService != null) {
				switch (msg.what) {
				case 1: // register client
					audioService.clients.add(msg.replyTo);
					break;
				case 2: // unregister client
					audioService.clients.remove(msg.replyTo);
					break;
				default:
					super.handleMessage(msg);
				}
			}
		}
	}
	
	/**
	 * Builds one of three layouts: the collapsed notification, the expanded notification or the
	 * widget. Artwork uses the loaded bitmap when it is usable, the launcher icon when the item
	 * has no artwork URI, and otherwise the layout default while a load is pending. Every call
	 * uses four request codes.
	 */
	private RemoteViews buildRemoteViews(final int layoutId) {		
		Intent nextIntent = new Intent("com.selteza.android.mediaplayer.action.SELTEZA_MEDIA_BUTTON");
		nextIntent.putExtra(Intent.EXTRA_KEY_EVENT,new KeyEvent(KeyEvent.ACTION_DOWN,KeyEvent.KEYCODE_MEDIA_NEXT));
		
		Intent playPauseIntent = new Intent("com.selteza.android.mediaplayer.action.SELTEZA_MEDIA_BUTTON");
		playPauseIntent.putExtra(Intent.EXTRA_KEY_EVENT,new KeyEvent(KeyEvent.ACTION_DOWN,KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE));
		
		Intent prevIntent = new Intent("com.selteza.android.mediaplayer.action.SELTEZA_MEDIA_BUTTON");
		prevIntent.putExtra(Intent.EXTRA_KEY_EVENT,new KeyEvent(KeyEvent.ACTION_DOWN,KeyEvent.KEYCODE_MEDIA_PREVIOUS));
		
		Intent closeIntent = new Intent("com.selteza.android.mediaplayer.action.SELTEZA_MEDIA_BUTTON");
		closeIntent.putExtra(Intent.EXTRA_KEY_EVENT,new KeyEvent(KeyEvent.ACTION_DOWN,KeyEvent.KEYCODE_MEDIA_STOP));
		
		RemoteViews rv = new RemoteViews(getPackageName(), layoutId);
		// A recycled bitmap cannot be drawn, so it is handled like missing artwork.
		if(nowPlaying.artwork != null && !nowPlaying.artwork.isRecycled()) {
			rv.setImageViewBitmap(R.id.now_playing_icon, nowPlaying.artwork);
		} else if(nowPlaying.artworkUri == null) {
			rv.setImageViewResource(R.id.now_playing_icon, R.drawable.ic_launcher_large);
		} 
		
		if(mediaPlayer != null) {
			Logger.logDebug("Get the state of the mediaplayer " + mediaPlayer.getCurrentState());
			// The play icon is shown for Paused, Stopped and Idle, and the pause icon for any
			// other state. Without a player, the layout's own icon is left in place.
			if(mediaPlayer.getCurrentState() == StateType.Paused || mediaPlayer.getCurrentState() == StateType.Stopped || mediaPlayer.getCurrentState() == StateType.Idle) {
				rv.setImageViewResource(R.id.np_pause, R.drawable.ic_widget_play);			
			} else {
				rv.setImageViewResource(R.id.np_pause, R.drawable.ic_widget_pause);
			}
		}
		
		rv.setTextViewText(R.id.content_title, nowPlaying.title);

		// Only the expanded layout has a second text line, and it shows the album.
		if(layoutId == R.layout.expanded_custom_notification_layout) {
			rv.setTextViewText(R.id.content_text, nowPlaying.text);
			rv.setTextViewText(R.id.content_text_2, nowPlaying.extra);
		} else {
			rv.setTextViewText(R.id.content_text, nowPlaying.text);
		}
		
		rv.setOnClickPendingIntent(R.id.np_prev, PendingIntent.getBroadcast(this, requestCode++, prevIntent, PendingIntent.FLAG_UPDATE_CURRENT));
		rv.setOnClickPendingIntent(R.id.np_pause, PendingIntent.getBroadcast(this, requestCode++, playPauseIntent, PendingIntent.FLAG_UPDATE_CURRENT));
		rv.setOnClickPendingIntent(R.id.np_next, PendingIntent.getBroadcast(this, requestCode++, nextIntent, PendingIntent.FLAG_UPDATE_CURRENT));
		rv.setOnClickPendingIntent(R.id.notification_close, PendingIntent.getBroadcast(this, requestCode++, closeIntent, PendingIntent.FLAG_UPDATE_CURRENT));
		return rv;
	}
	
	/**
	 * The parameters shadow the resumePosition and autoAdvance fields, and the fields are not read
	 * here. Nothing starts unless audio focus is granted.
	 */
	final void startPlaybackService(final int resumePosition, final boolean autoAdvance) {
		Logger.reset();
		remoteControlReceiver = new ComponentName(getPackageName(), AudioRemoteControlReceiver.class.getName());
		int focusGrant = audioManager.requestAudioFocus(audioFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);

		if(AudioManager.AUDIOFOCUS_REQUEST_GRANTED == focusGrant) {
			// This call must come before startForeground, because it is what builds notification.
			// On the very first start the field would otherwise still be null.
			updateNotification(true);
			setUpMediaSession();
			startForeground(1, notification);
			if(mediaPlayer != null) {
				// stopPlayer detaches the completion listener, so it is attached again on every
				// start.
				mediaPlayer.setOnCompletionListener(completionListener);
				mediaPlayer.start();
				
				if(!autoAdvance) {
					broadcastPlaying();
				}

				playbackStarted = true;
				// The seek happens after start. Zero means play from the beginning, for example
				// when play() resumes.
				if(resumePosition != 0) {
					mediaPlayer.seekTo(resumePosition); 
				}
				
				// With autoAdvance true the player is started and paused straight away, and no
				// playing broadcast is sent.
				if(autoAdvance) {
					mediaPlayer.pause();
				}
				// Both locks are not reference-counted (see onCreate), so acquiring them again on
				// each start does not stack, and one releaseLocks frees them.
				wakeLock.acquire();
				wifiLock.acquire();
			}
		} else {
			// When focus is refused, any current playback is stopped instead.
			stopPlayer();
		}
		Logger.logEmpty();
	}
	
	/**
	 * Chooses what happens after a URI fails to prepare. The catch block in
	 * prepareMediaPlayerForUri passes retryInBackground as the opposite of needsEncoding, so a
	 * plain URI that fails on the default player is retried once in encoded form with the same
	 * count. An encoded failure moves forward with one fewer retry. At zero retries the method
	 * just returns, with no broadcast.
	 */
	void handleUriError(final String uri, final boolean retryInBackground, final int retriesRemaining) {
		Logger.logDebug("onPrepareMediaPlayerForUriError("+uri+","+retryInBackground+","+retriesRemaining+")");
		
		// A player is needed here so that isDefaultPlayer can be asked in the branch below.
		if(mediaPlayer == null) {
			mediaPlayer = new PlayerProxy(getApplicationContext());
		}

		if(playbackStarted) { // if you've started playback of a song 
			if(retriesRemaining > 0) { // and we have retries remaining to attempt
				if(autoAdvance) {
					// This is the same forward step that next() takes before it plays the
					// following entry. The new item starts unencoded, and the retry count falls by
					// one, so a playlist of 5 can skip at most 4 items.
					playlist.removeMatching(Direction.DIRECTION_FORWARD);
					sendPrepareMediaPlayerForUri(false, retriesRemaining-1, true); // try preparing the next song.
				} else {
					broadcastStopped(); // stop playback.
				}
			}
		} else { // you're not facilitating playback now
			if(mediaPlayer.isDefaultPlayer() && retryInBackground) { 
				/* Retry the same item with an encoded uri */
				sendPrepareMediaPlayerForUri(true, retriesRemaining, true);
			} else { // Unless we run out of retries, propagate this (bad uri) onto the next song in the playlist.
				if(retriesRemaining > 0) {
					if(autoAdvance) {
						playlist.removeMatching(Direction.DIRECTION_FORWARD);
						sendPrepareMediaPlayerForUri(false, retriesRemaining-1, true); // try preparing the next song.
					} else {
						broadcastStopped(); // stop playback.
					}
				}
			}
		}
		Logger.logEmpty();
	}

	/**
	 * Resolves the current item's URI and starts an asynchronous prepare; the prepared and error
	 * listeners carry the work on from there. A null URI defers to a background task, but only
	 * when useBlockingTaskIfNeeded is true.
	 */
	final void prepareMediaPlayerForUri(boolean needsEncoding, final int retriesRemaining, boolean useBlockingTaskIfNeeded) {
		Logger.logDebug("prepareMediaPlayerForUri("+needsEncoding+","+retriesRemaining+","+useBlockingTaskIfNeeded+")");
		
		final String uri = getCurrentUri(false);
		if(uri == null) {
			if(useBlockingTaskIfNeeded) {
				// The order here matches what PrepareTask reads: [0] encode flag, [1] retries, [2]
				// service.
				Object[] params = new Object[]{needsEncoding, retriesRemaining, this};
				new Handler(Looper.getMainLooper()).post(new PlaybackTaskLauncher(this, params));
			}
			Logger.logEmpty();
			return;
		}
		try {
			if(mediaPlayer == null) {
				mediaPlayer = new PlayerProxy(getApplicationContext());
			} 
			
			// The player is reset before every new data source, so a previous track's state never
			// carries over.
			mediaPlayer.reset();
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			// Uri.encode leaves the characters : / ? & = alone and escapes the rest, so the
			// scheme, path and query structure survive. For example, a space in the path becomes
			// %20.
			mediaPlayer.setDataSource(getApplicationContext(), Uri.parse(needsEncoding ? Uri.encode(uri, ":/?&=") : uri));
			mediaPlayer.setOnPreparedListener(preparedListener);
			// A new error listener captures this attempt's URI, flag and retry count, so an
			// asynchronous failure can take the same decision that handleUriError makes here.
			mediaPlayer.setOnErrorListener(new MediaErrorListener(this, uri, needsEncoding, retriesRemaining));
			mediaPlayer.prepareAsync();
			
			// The load count rises on every prepare attempt, so an encoded retry of the same item
			// counts it twice.
			final MediaItem item = getCurrentItem();
			if(item != null) {
				item.incrementLoadCount(getApplicationContext());
			}
		} catch (Exception ex) {
			Logger.logError("Exception trying to play " + uri);
			if(mediaPlayer == null) {
				mediaPlayer = new PlayerProxy(getApplicationContext());
			}
			mediaPlayer.reset();
			// handleUriError runs before playbackStarted is cleared, so it still sees whether
			// playback had already begun.
			handleUriError(uri, !needsEncoding, retriesRemaining);

			playbackStarted = false;
		}
		Logger.logEmpty();
	}

	/**
	 * Returns the non-local display path first. Only when that is null and the flag is set does it
	 * ask for the local path, which PrepareTask does on a worker thread. With no current item the
	 * result is null.
	 */
	private String getCurrentUri(boolean getLocalDropboxFileIfNeeded) {
		String uri = null;

		final MediaItem item = getCurrentItem();
		if (item != null) {
			/* Obtain the uri corresponding to the current item */
			uri = item.getDisplayPath(false);

			/* Fall back to the local uri if requested */
			if (uri == null) {
				if(getLocalDropboxFileIfNeeded) {
					uri = item.getDisplayPath(true);
				}				
			}

		}
		return uri;
	}

	/**
	 * Helper method for constructing the notification and notifying the notification
	 * Manager that there is now a service in the foreground. Also updates the widgets.
	 */
	final void updateNotification(final boolean fromPlayOrResume) {
		/* Pending intent for launching the now playing screen */
		final Intent openIntent = new Intent(this, MainActivity.class);
		// Only the open intent carries the launch-fragment extra that selects the now-playing
		// screen; the widget intent opens MainActivity plainly.
		openIntent.putExtra("com.selteza.android.mediaplayer.launch_fragment", MediaConstants.VAL_OPEN_NOW_PLAYING);
		
		final Intent widgetIntent = new Intent(this, MainActivity.class);
		
		/* When the notification is canceled by the user (with the delete intent) 
		 * we will want to stop the player */
		final Intent closeIntent = new Intent("com.selteza.android.mediaplayer.action.SELTEZA_MEDIA_BUTTON");
		closeIntent.putExtra(Intent.EXTRA_KEY_EVENT,new KeyEvent(KeyEvent.ACTION_DOWN,KeyEvent.KEYCODE_MEDIA_STOP));
		
		/* Update our model to correspond to the currently playing State */
		refreshNotificationData(fromPlayOrResume);
		// The session is updated on the main thread only, like the artwork task: its metadata
		// editor recycles the artwork of the previous apply, which another thread may be copying.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				updateMediaSessionState();
			}
		});
		
		// The notification is rebuilt and reposted only when the flag is true. stop() passes
		// false, so it refreshes the data, the session and the widgets without bringing the
		// notification back.
		if(fromPlayOrResume) {
			final NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
			.setSmallIcon(R.drawable.ic_statusicon)
			.setContentTitle(nowPlaying.title)
			.setContentText(nowPlaying.subtitle)			
			.setContent(buildRemoteViews(R.layout.custom_notification_layout))
			.setOngoing(true)
			.setDeleteIntent(PendingIntent.getBroadcast(
					this, 
					requestCode++, 
					closeIntent, 
					PendingIntent.FLAG_UPDATE_CURRENT))
					.setContentIntent(PendingIntent.getActivity(
							this, 
							requestCode++, 
							openIntent, 
							Intent.FLAG_ACTIVITY_NEW_TASK));

			// Beyond the two PendingIntents above, buildRemoteViews uses four request codes for
			// the collapsed view and four for the expanded one.
			notification = builder.build();

			/* Extra large version of content views */
			try {
				// The expanded view is attached after build. On platforms where the field is
				// missing, the NoSuchFieldError is caught and the notification stays collapsed
				// only.
				notification.bigContentView = buildRemoteViews(R.layout.expanded_custom_notification_layout);
			} catch (NoSuchFieldError err) {
				Logger.logDebug("Not a device that supports bigContentView notifications");
			}

			/* On Google TV, clicking the button should take me to the now playing screen. */
			if(getPackageManager().hasSystemFeature("com.google.android.tv")) {
				notification.contentView.setOnClickPendingIntent(
						R.id.notification_open, 
						PendingIntent.getActivity(
								this, 
								requestCode++, 
								openIntent, 
								Intent.FLAG_ACTIVITY_NEW_TASK));
			}
					
			/* Finally update the notification */
			notificationManager.notify(1, notification);
		}

		/* Update the Widget */
		final RemoteViews widgetView = buildRemoteViews(R.layout.custom_widget_layout);

		/* Update all instances of the widget with this new UI data.. */
		final int[] appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(getPackageName(),AviaAppWidgetProvider.class.getName()));

		// One RemoteViews object is reused for every widget. Its three click intents are set again
		// on each pass, using three new request codes each time.
		for (final int widgetId : appWidgetIds) {
			widgetView.setOnClickPendingIntent(R.id.now_playing_icon, PendingIntent.getActivity(this, requestCode++, widgetIntent, Intent.FLAG_ACTIVITY_NEW_TASK));
			widgetView.setOnClickPendingIntent(R.id.now_playing_text, PendingIntent.getActivity(this, requestCode++, widgetIntent, Intent.FLAG_ACTIVITY_NEW_TASK));
			widgetView.setOnClickPendingIntent(R.id.text_grouping, PendingIntent.getActivity(this, requestCode++, widgetIntent, Intent.FLAG_ACTIVITY_NEW_TASK));
			appWidgetManager.updateAppWidget(widgetId, widgetView);
		}	
	}

	/**
	 * Copies the current item's fields into nowPlaying: the artist goes into both text and
	 * subtitle, and the album into extra. With no item, only title and text change, so subtitle,
	 * extra and artworkUri keep their previous values.
	 */
	private void refreshNotificationData(final boolean fromPlayOrResume) {
		try {
			final MediaItem item = getCurrentItem();
			if(item != null) {
				/* Update notification data (if it is still playing). */
				nowPlaying.title = item.getTitle();
				nowPlaying.text = item.getArtist();
				nowPlaying.subtitle = item.getArtist();
				nowPlaying.extra = item.getAlbum();

				// artworkUri follows the current item; it is null when the item has no artwork.
				if(item.getThumbnail() != null) {
					nowPlaying.artworkUri = Uri.parse(item.getThumbnail());
				} else {
					nowPlaying.artworkUri = null;
				}
				
				// A load is launched only while no artwork task is recorded, and onPrepared and
				// clear set it back to null.
				if(nowPlaying.artworkTask == null) {
					new Handler(Looper.getMainLooper()).post(new BooleanTaskLauncher(this, fromPlayOrResume));
				}
			} else {
				nowPlaying.title = getString(R.string.app_name);
				nowPlaying.text = "";
			}
		} catch (Exception ex) {
			// The exception is swallowed, so the notification is still built from whatever
			// nowPlaying holds.
			Logger.logError("Exception Caught: in Notification Data " + ex);
			ex.printStackTrace();
		}		
	}

	public static AudioService getInstance() {
		if(instance == null) {
			return null;
		} else {
			return instance.get();
		}
	}

	/**
	 * Registers the remote control client that receives media buttons and
	 * enables previous, play/pause and next.
	 */
	private void setUpMediaSession() {
        // The session is created and registered once and aims media-button broadcasts at
        // mediaButtonReceiver, which onCreate sets. The transport flags are applied again on every
        // call.
        if (mediaButtonSession == null) {
        	Intent mediaButtonIntent = new Intent(Intent.ACTION_MEDIA_BUTTON);
        	mediaButtonIntent.setComponent(mediaButtonReceiver);        	
            mediaButtonSession = new MediaSession(
            		PendingIntent.getBroadcast(this, 0, mediaButtonIntent, 0));
            MediaSessionHelper.registerRemoteControlClient(audioManager, mediaButtonSession);
        }
        // previous | play/pause | next
        mediaButtonSession.setTransportControlFlags(RemoteControlClient.FLAG_KEY_MEDIA_PREVIOUS | RemoteControlClient.FLAG_KEY_MEDIA_PLAY_PAUSE | RemoteControlClient.FLAG_KEY_MEDIA_NEXT);
	}

	/**
	 * Maps the player state onto a RemoteControlClient play state. Preparing and Prepared count as
	 * buffering, and unknown states count as stopped. Text metadata is applied first, then
	 * artwork, following the same rule as buildRemoteViews, except that a pending load sends a
	 * null bitmap.
	 */
	private void updateMediaSessionState() {
		if(mediaPlayer != null) {
			int state;
			switch(mediaPlayer.getCurrentState()) {
			case Stopped:
			case PlaybackCompleted:
				state = RemoteControlClient.PLAYSTATE_STOPPED;
				break;
			case Preparing:
			case Prepared:
				state = RemoteControlClient.PLAYSTATE_BUFFERING;
				break;
			case Paused:
				state = RemoteControlClient.PLAYSTATE_PAUSED;
				break;
			case Started:
				state = RemoteControlClient.PLAYSTATE_PLAYING;
				break;
			default:
				Logger.logDebug("Unhandled playback state" + mediaPlayer.getCurrentState());
				state = RemoteControlClient.PLAYSTATE_STOPPED;
			}
			
			if(mediaButtonSession != null) {
				mediaButtonSession.setPlaybackState(state);
				mediaButtonSession
				.editMetadata(false)
				.putString(MediaMetadataRetriever.METADATA_KEY_ARTIST, nowPlaying.subtitle)
				.putString(MediaMetadataRetriever.METADATA_KEY_ALBUM, nowPlaying.extra)
				.putString(MediaMetadataRetriever.METADATA_KEY_TITLE, nowPlaying.title)
				.apply();
				
				if(nowPlaying.artwork != null && !nowPlaying.artwork.isRecycled()) {
					mediaButtonSession
					.editMetadata(false)
					.putBitmap(RemoteControlClient.MetadataEditor.BITMAP_KEY_ARTWORK, nowPlaying.artwork)
					.apply();
				} else if(nowPlaying.artworkUri == null) {
					// The launcher icon is decoded again each time an item without artwork updates
					// the session.
					Bitmap icon = BitmapFactory.decodeResource(this.getResources(), R.drawable.ic_launcher_large);
					mediaButtonSession
					.editMetadata(false)
					.putBitmap(RemoteControlClient.MetadataEditor.BITMAP_KEY_ARTWORK, icon)
					.apply();
				} else {
					mediaButtonSession
					.editMetadata(false)
					.putBitmap(RemoteControlClient.MetadataEditor.BITMAP_KEY_ARTWORK, (Bitmap)null)
					.apply();
				}
			}
		}
	}
	
	/**
	 * Returns null when there is no playlist yet, and the callers check for null.
	 */
	final MediaItem getCurrentItem() {
		Logger.reset();
		MediaItem currentItem = null;
		if (playlist != null) {
			currentItem = playlist.getCurrentItem();
		}
		Logger.logPair("currentItem", "" + currentItem);
		Logger.logEmpty();
		return currentItem;
	}

	/**
	 * A single release call frees each lock, because neither is reference-counted. pausePlayback,
	 * broadcastFinishNowPlaying, LocalBinder.release and onDestroy all call it.
	 */
	final void releaseLocks() {
		wakeLock.release();
		wifiLock.release();
	}

	private void broadcastTransitioning() {
		// Intent not for OS but for internal use.
		Intent intent = new Intent("com.selteza.android.mediaplayer.facade.audio.transitioning");		
		getApplicationContext().sendBroadcast(intent);			
	}
	
	final void broadcastStopped() {
		// Intent not for OS but for internal use.
		Intent intent = new Intent("com.selteza.android.mediaplayer.facade.audio.stopped");		
		getApplicationContext().sendBroadcast(intent);			
	}
	
	/**
	 * The item is sent as a Parcelable extra. getNowPlayingItem returns null unless the player is
	 * playing or paused.
	 */
	private void broadcastPlaying() {
		Intent intent = new Intent("com.selteza.android.mediaplayer.facade.audio.playing");
		intent.putExtra("com.selteza.android.mediaplayer.facade.facade_playing_item", (Parcelable) getNowPlayingItem());
		getApplicationContext().sendBroadcast(intent);
	}
	
	private void broadcastPaused() {
		Intent intent = new Intent("com.selteza.android.mediaplayer.facade.audio.paused_playback");
		getApplicationContext().sendBroadcast(intent);
	}
	
	
	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}
	
	/**
	 * This is null whenever the player is neither playing nor paused, even if the playlist has a
	 * current item.
	 */
	public MediaItem getNowPlayingItem() {
		return isPlaying() || isPaused() ? playlist.getCurrentItem() : null;
	}

	/**
	 * LocalBinder.next passes false, so a skip requested through the binder always plays the new
	 * current entry.
	 */
	public void next(final boolean autoadvance) {
		stopPlayer();
		/* If the state is stopped then actually do some work... */
		if(isStopped()) {
			// After stopPlayer only a stopped player is acted on. When removeMatching returns true and
			// autoadvance is set, now-playing ends and the audio mapping is removed; otherwise the
			// new current entry is played.
			if(playlist.removeMatching(Direction.DIRECTION_FORWARD) && autoadvance) {
				broadcastFinishNowPlaying();
				broadcastUpdated(true);
				stopForeground(true);
				mediaLibrary.removeTypeMapping(MediaType.AUDIO);
			} else {
				playOrResume(true);
			}
		}
	}
	
	/**
	 * Passes the arguments through a message to handler, which delivers them on the handler's
	 * thread. If handler is null, the request is silently dropped.
	 */
	public void sendPrepareMediaPlayerForUri(final boolean needsEncoding, final int retriesRemaining, final boolean useBlockingTaskIfNeeded) {
		Logger.logDebug("sendPrepareMediaPlayerForUri("+needsEncoding+","+retriesRemaining+","+useBlockingTaskIfNeeded+")");

		if(handler != null) {
			Message message = new Message();
			Bundle data = new Bundle();
			data.putBoolean("encodeUri", needsEncoding);
			data.putInt("remainingTries", retriesRemaining);
			data.putBoolean("tryBlockingIfNeeded", useBlockingTaskIfNeeded);
			message.setData(data);
			handler.sendMessage(message);
		}
	}
	
	/**
	 * stopPlayer comes first, so that isStopped decides whether to step backward. Once stopped,
	 * playOrResume takes its prepare branch.
	 */
	public void previous() {
		stopPlayer();
		if(isStopped()) {
			playlist.removeMatching(Direction.DIRECTION_BACKWARD);
			playOrResume(true);			
		}
	}

	/**
	 * Works as a three-way toggle: a paused player resumes, a playing player pauses, and anything
	 * else stops, broadcasts the transition and prepares the current item.
	 */
	public void playOrResume(boolean fromPlayOrResumePlayer) {
		Logger.reset();
		if (isPaused()) {
			play();
			broadcastUpdated(false);
			suppressTransition = false;
			Logger.logEmpty();
			return;
		} else if(isPlaying()) {
			pausePlayback();
			suppressTransition = false;
			Logger.logEmpty();
		} else {
			stopPlayer();
			broadcastTransitioning();
			// The retry budget is the playlist size minus one. With 10 entries there are 9
			// retries; with 1 or 0 entries the budget is at most zero, so the first failure ends
			// the attempts.
			sendPrepareMediaPlayerForUri(false, playlist.getSize() - 1, true);
			Logger.logEmpty();
		}
	}
	
	
	/**
	 * Seeks the player 15 seconds forward.
	 */
	public void fastForward() {
		// Adds 15000 ms, so 60000 becomes 75000. No check against the duration is made here.
		if (mediaPlayer != null) {
			int curPosition = mediaPlayer.getCurrentPosition();
			int desiredPosition = curPosition + 15000;
			mediaPlayer.seekTo(desiredPosition);
		}
	}
	
	/**
	 * Set whether or not the AudioService advances to the next item of the playlist
	 * when an item can't be played.
	 * 
	 * @param autoAdvance whether to advance to the next item
	 */
	public void setAutoAdvance(boolean autoAdvance) {
		// This is read by handleUriError when an item cannot be prepared.
		this.autoAdvance = autoAdvance;
	}
	
	/**
	 * Seeks the player 5 seconds back.
	 */
	public void rewind() {
		// Subtracts 5000 ms, so 3000 becomes -2000, and that value goes to seekTo unchanged.
		if (mediaPlayer != null) {
			int curPosition = mediaPlayer.getCurrentPosition();
			int desiredPosition = curPosition - 5000;
			mediaPlayer.seekTo(desiredPosition);
		}
	}

	/**
	 * Besides the broadcast, every call rebuilds and reposts the notification and refreshes the
	 * widgets.
	 */
	public void broadcastUpdated(final boolean metadataChanged) {
		Intent intent = new Intent("com.selteza.android.playback.updated");
		intent.putExtra("update_metadata", metadataChanged);
		intent.putExtra("com.selteza.android.playback.updated.paused", isPaused());
		getApplicationContext().sendBroadcast(intent);
		
		updateNotification(true);
	}

	/**
	 * The cleanup runs only when stop() on the player returns true.
	 */
	public void stopPlayer() {
		if (mediaPlayer != null) {
			if(mediaPlayer.stop()) {
				suppressTransition = false;
				broadcastStopped();
				playbackStarted = false;
				mediaPlayer.reset();
				// The completion listener is detached so a stopped track no longer reaches
				// completionListener; startPlaybackService attaches it again.
				mediaPlayer.setOnCompletionListener(null);
			}
		}
	}
	
	/**
	 * The locks are released while paused so the device may sleep; startPlaybackService acquires
	 * them again on resume.
	 */
	public void pausePlayback() {
		if (mediaPlayer != null) {
			mediaPlayer.pause();
			broadcastUpdated(false);
			broadcastPaused();
			releaseLocks();
		}
	}

	/**
	 * The in-process control surface handed out by onBind. Most methods forward to the service,
	 * and several assume that a playlist has been set.
	 */
	public class LocalBinder extends Binder {
		private Random random = new Random(); 

		public IBinder getService() {
			return messenger.getBinder();
		}
		
		/**
		 * This assumes the current playlist is a BrowsingPlaylist; any other Playlist type throws
		 * ClassCastException.
		 */
		public PlaylistEntry getEntry(int position) {
			return ((BrowsingPlaylist)playlist).getPlaybackPlaylist().getEntry(position);
		}
		
		/**
		 * 
		 * @param playlistId
		 * @param resumePosition The time in seconds away from the start of the media file. 
		 * @param shuffleEnabled Whether or not the playlist should be shuffled or played
		 * in native order.	
		 */
		public void playPlaylist(UUID playlistId, ParcelUuid startingAt, int resumePosition, boolean shuffleEnabled) {
			// The looked-up playlist replaces the old one before stopPlayer runs. Because the
			// player is then stopped, playOrResume goes down its prepare path.
			Logger.reset();
			playlist = mediaLibrary.getPlaylist(playlistId);
			stopPlayer();

			playlist.removeItem(startingAt);
			// Seconds become milliseconds, so 42 becomes 42000.
			AudioService.this.resumePosition = resumePosition * 1000;
			AudioService.this.shuffleEnabled = shuffleEnabled;
			AudioService.this.playOrResume(true);

			broadcastUpdated(true);		
			Logger.logEmpty();
		}

		public void setAutoAdvance(final boolean autoAdvance) {
			AudioService.this.setAutoAdvance(autoAdvance);
		}
		
		/**
		 * Returns 0 before any playlist has been set.
		 */
		public int getCount() {
			return playlist != null ? playlist.getSize() : 0;
		}
		
		public void seekTo(final int position) {
			if(mediaPlayer != null) {
				mediaPlayer.seekTo(position);
			}
		}
		
		public void previous() {
			AudioService.this.previous();
		}

		/**
		 * With no playlist this does nothing. Otherwise the player stops, the playback playlist
		 * jumps to the entry, and the entry is prepared.
		 */
		public void skipToEntry(final int atEntry) {
			if(playlist != null) {
				AudioService.this.stopPlayer();
				((BrowsingPlaylist)playlist).getPlaybackPlaylist().jumpTo(atEntry);
				AudioService.this.playOrResume(true);
			}
		}

		public MediaItem getCurrentItem() {
			return playlist != null ? playlist.getCurrentItem() : null;
		}

		public MediaItem getNextItem() {
			return  playlist != null ? playlist.getNextItem() : null;
		}

		public void next() {
			AudioService.this.next(false);
		}

		public void playOrResume() {
			AudioService.this.playOrResume(true);
		}

		/**
		 * The order matters: stop the player, broadcast the end and release the locks, refresh the
		 * widgets without reposting the notification, leave the foreground and drop its
		 * notification, remove the audio mapping, then give up audio focus.
		 */
		public void stop() {
			Logger.reset();
			AudioService.this.stopPlayer();
			AudioService.this.broadcastFinishNowPlaying();
			AudioService.this.updateNotification(false);
			AudioService.this.stopForeground(true);
			AudioService.this.mediaLibrary.removeTypeMapping(MediaType.AUDIO);
			AudioService.this.audioManager.abandonAudioFocus(audioFocusListener);
		}
		
		/**
		 * pausePlayback already sends an update broadcast, so this call sends a second one.
		 */
		public void pause() {
			AudioService.this.pausePlayback();
			AudioService.this.broadcastUpdated(false);
		}

		public int getPosition() {
			return AudioService.this.getPosition();
		}

		public void playPause() {
			if(isPlaying()) {
				AudioService.this.pausePlayback();
			} else {
				AudioService.this.playOrResume(true);
			}
			AudioService.this.broadcastUpdated(false);
		}

		public boolean isPlaying() {
			return AudioService.this.isPlaying();
		}

		public int getDuration() {
			return AudioService.this.getDuration();
		}

		public void advance() {
			playlist.clearPlaylist();
			AudioService.this.broadcastUpdated(true);
			
		}
		public void reverse() {
			playlist.moveToNext();
		}
		
		/**
		 * Moves the music stream one step and shows the system volume UI; volumeDown works the
		 * same way in the other direction.
		 */
		public void volumeUp() {
			audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
		}

		public void volumeDown() {
			audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
		}
		
		public boolean hasPrevious() {
			return playlist.hasPrevious();
		}
		
		public boolean hasNext() {
			return playlist.hasNext();
		}
		
		public boolean isShuffled() {
			return playlist.isEmpty();
		}

		/**
		 * stop() runs first, and then the player is released and set to null. After that,
		 * isStopped logs an error and returns true, and getPosition returns 0.
		 */
		public void release() {
			stop();
			if(mediaPlayer != null) {
				mediaPlayer.release();
			}
			mediaPlayer = null;
			releaseLocks();
		}

		public void toggleShuffle() {
			AudioService.this.setStatus();
		}

		/**
		 * Returns -1 when nothing is playing or paused.
		 */
		public int getPlaylistPosition() {
			return AudioService.this.getPlaylistIndex();
		}

		public void fastForward() {
			AudioService.this.fastForward();
		}

		public void rewindTrack() {
			AudioService.this.rewind();			
		}

		public boolean isStopped() {
			return AudioService.this.isStopped();
		}
	}

	/**
	 * Besides sending the broadcast, this also frees the wake lock and the Wi-Fi lock.
	 */
	public void broadcastFinishNowPlaying() {
		Intent intent = new Intent("com.selteza.android.finish.nowplaying");
		getApplicationContext().sendBroadcast(intent);
		
		releaseLocks();
	}

	/**
	 * The weak instance is set early, so IncomingHandler can find the service as soon as messages
	 * arrive. The player starts with no completion listener, which startPlaybackService attaches
	 * later.
	 */
	@Override
    public void onCreate() {
		System.setProperty("org.xml.sax.driver","org.xmlpull.v1.sax2.Driver");
        super.onCreate();
        instance= new WeakReference<AudioService>(this);
        nowPlaying = new NowPlayingInfo();
        
        bitmapLoader = ImageCacheManager.getInstance(getApplicationContext(),4);
        mediaLibrary = BrowsingManager.getInstance();
        
        // headsetReceiver is a field initializer, so it already exists by the time onCreate
        // registers it; onDestroy unregisters it.
        registerReceiver(headsetReceiver, new IntentFilter(Intent.ACTION_HEADSET_PLUG));
        
        /* Prepare AudioManager */
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        
        appWidgetManager = AppWidgetManager.getInstance(this);
        
        remoteControlReceiver = new ComponentName(getPackageName(), AudioRemoteControlReceiver.class.getName());

        telephonyManager = (TelephonyManager)this.getSystemService(Context.TELEPHONY_SERVICE); 
        telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE); 
        
        mediaPlayer = new PlayerProxy(this);
        /* ----------------------- Initialization of Listeners (for End Of Media and Preparing) ---------------- */
        mediaPlayer.setOnCompletionListener(null);
        mediaPlayer.setOnPreparedListener(preparedListener);
        
        // mediaButtonReceiver, set below, names the same receiver class that the media session's
        // broadcasts go to.
        audioManager.registerMediaButtonEventReceiver(remoteControlReceiver);

		/* Helpers for keeping the device running and waiting for network data as long as we are playing audio.
		 * This means that we will continue to process our audio list in the absence of the screen being on. */
        powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // Both locks are made non-reference-counted right after they are created, which is what
        // lets acquire and release pair loosely elsewhere.
        wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, AudioService.class.getName());
        wakeLock.setReferenceCounted(false);
        wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        wifiLock = wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL, AudioService.class.getName());
        wifiLock.setReferenceCounted(false);
        
        DropboxManager.getInstance().setContext(this);
        
        mediaButtonReceiver = new ComponentName(this, AudioRemoteControlReceiver.class);
             
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
	}
	
	/**
	 * Undoes the registrations made in onCreate and then releases focus and the locks. The player
	 * is stopped and released but the field is not cleared.
	 */
	@Override
	public void onDestroy() {
        if(mediaPlayer != null) {
        	mediaPlayer.stop();
        	mediaPlayer.release();
        }
        audioManager.unregisterMediaButtonEventReceiver(remoteControlReceiver);
        
        unregisterReceiver(headsetReceiver);
        telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        
        super.onDestroy();
        audioManager.abandonAudioFocus(audioFocusListener);
        releaseLocks();
	}
	
	/**
	 * START_STICKY asks the system to recreate the service after it is killed, possibly with a
	 * null intent, which is fine because the intent is not read here.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Logger.logVerbose("onStartCommand()");
		return START_STICKY;  
	}

	public void setStatus() {
	}
	
	public int getPlaylistIndex() {
		return getNowPlayingItem() == null ? -1 : playlist.getPosition();
	}

	private BroadcastReceiver headsetReceiver = new HeadsetReceiver(this);
	
	/**
	 * A missing player counts as stopped, with an error logged. Stopped, End, Error, Idle,
	 * FirstTimeIdle and Initialized count as stopped; every other state, including Paused and
	 * PlaybackCompleted, does not.
	 */
	public boolean isStopped() {
		boolean isStopped = true;
		StateType type = null;
		if(mediaPlayer != null) {
			type = mediaPlayer.getCurrentState();
		}
		if(type == null) {
			Logger.logError("isStoppedSong called when there is no MediaPlayer state machine.");
		} else {
			switch(type) {
				case Stopped:
				case End:
				case Error:
				case Idle:
				case FirstTimeIdle:				
				case Initialized:
					break;
				default:
					isStopped = false;
					break;
			}
		}
		return isStopped;
	}

	public boolean isPaused() {
		return mediaPlayer != null ? mediaPlayer.getCurrentState() == StateType.Paused : false;
	}

	/**
	 * The player's duration is used only while it is playing or paused. Otherwise, or when that
	 * value is 0, the item's duration string is parsed as seconds and multiplied by 1000, so 205
	 * seconds gives 205000.
	 */
	public int getDuration() {
		int duration = 0;
		if(mediaPlayer != null && (isPlaying() || isPaused())) {
			duration = mediaPlayer.getDuration();
		}
		if(duration == 0) {
			final MediaItem curItem = getCurrentItem();
			if(curItem != null) {
				duration = (int)(TimeUtils.parseDurationSeconds(curItem.getDuration()) * 1000L);
			}
		} 
		return duration;
	}

	public int getPosition() {
		return mediaPlayer != null ? mediaPlayer.getCurrentPosition() : 0;
	}

	public boolean isPlaying() {
		return mediaPlayer != null ? mediaPlayer.isPlaying() : false;
	}

	/**
	 * Resumes with no seek and no immediate pause, which means startPlaybackService sends the
	 * playing broadcast.
	 */
	public void play() {
		startPlaybackService(0, false);
	}
}
