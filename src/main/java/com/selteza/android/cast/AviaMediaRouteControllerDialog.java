/*
 * Controller dialog shown while a cast route is connected, showing the current media item's
 * thumbnail, title and artist, plus a play/pause button that drives the playback service.
 * onCreateMediaControlView inflates the layout, binds the views and fills them. show subscribes
 * the dialog as a service listener, and hide or dismiss unsubscribe it, so state callbacks refresh
 * the views only while subscribed. The package-visible fields are read by the two click listener
 * classes.
 */
package com.selteza.android.cast;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.MediaRouteControllerDialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.selteza.android.controls.LazyLoadImageView;
import com.selteza.android.drawable.ThemeException;
import com.selteza.android.drawable.ThemeHandler;
import com.selteza.android.imagecache.ImageCacheManager;
import com.selteza.android.logging.Logger;
import com.selteza.android.mediaplayer.R;
import com.selteza.android.playbackservice.IPlaybackServiceListener;
import com.selteza.android.playbackservice.PlaybackService;
import com.selteza.android.playbackservice.PlaybackState;
import com.selteza.android.structure.MediaItem;

/**
 * The "controller" that is shown when the cast device is active.
 */
public class AviaMediaRouteControllerDialog extends MediaRouteControllerDialog implements IPlaybackServiceListener  {

	/**
	 * Records whether this dialog is registered with the service, so repeated show, hide or
	 * dismiss calls never subscribe or unsubscribe twice.
	 */
	private boolean subscribed;
	PlaybackService playbackService;			
	/**
	 * Last state received from onMoveToState. It is null until the first callback, and the
	 * play/pause listener then treats it as not playing and calls resumePlay.
	 */
	PlaybackState playbackState;
	private MediaItem mediaItem;
	Context context;
	/**
	 * True when the remote control fragment was already showing as the dialog was created; the
	 * container click listener then skips opening it again.
	 */
	boolean showInfo;
	
	/**
	 * Chosen once in initialize from the theme package, so the icons match a light or dark theme.
	 */
	private Drawable pauseDrawable;
	private Drawable playDrawable;
	
	private View iconContainer;
	private LazyLoadImageView thumbnailView;
	private View textContainer;
	TextView titleView;
	private TextView subTitleView;
	private TextView emptyView;
	private ImageView playPauseView;
	private ProgressBar loadingView;
	
	/**
	 * Both listeners are built as fields with this dialog and read its fields at click time, not
	 * at construction.
	 */
	private final View.OnClickListener containerClickListener = new ContainerClickListener(this);
	private final View.OnClickListener playPauseClickListener = new PlayPauseClickListener(this); 

		
	public AviaMediaRouteControllerDialog(Context context, int theme, PlaybackService playbackService, boolean _showInfo) {
		super(context, theme);				
		
		initialize(context, playbackService, _showInfo);
	}
	
	public AviaMediaRouteControllerDialog(Context context, PlaybackService _playbackService, boolean _showInfo) {
		super(context);		
		
		initialize(context, _playbackService, _showInfo);
	}	
	
	/**
	 * Refresh the shown media info
	 */
	private void updateMediaInfo() {
		
		// Three cases follow: no service, a service with no current item, and a service with an
		// item.
		if (playbackService != null) {
						
			//Get the current item we're casting
			mediaItem = playbackService.getCurrentMediaItem();
			
			if (mediaItem != null) {
				
				// Passing true loads the thumbnail asynchronously, scaled with FIT.
				thumbnailView.setMediaObject(mediaItem, ImageCacheManager.ScaleType.FIT, true);
				
				//Show the play button -- we might have temporarily hidden it if exiting playback
				playPauseView.setVisibility(View.VISIBLE);

				//Update the media item title
				if (mediaItem.getTitle() != null && !mediaItem.getTitle().isEmpty()) {
					
					titleView.setText(mediaItem.getTitle());
				}
				else {
					
					// A null or empty title, e.g. "", shows the no media info string. The
					// container click listener compares the title text against this same string to
					// decide whether to open the remote control.
					titleView.setText(R.string.media_route_no_media_info);
				}
				
				//Show the artist as subtitle
				if (mediaItem.getArtist() != null && !mediaItem.getArtist().isEmpty()) {
						
					// When the artist is missing or empty the subtitle is cleared.
					subTitleView.setText(mediaItem.getArtist());					
				}
				else {
					subTitleView.setText("");
				}
			}
			else {
				
				titleView.setText(R.string.media_route_no_media_info);
				subTitleView.setText("");
				
				//Nothing playing, so hide the play button
				playPauseView.setVisibility(View.GONE);				
			}
		}		
		else {

			//Not connected yet
			titleView.setText(R.string.media_route_currently_connecting);	
			
			//We don't have a service to play/pause, so hide the button
			playPauseView.setVisibility(View.GONE);				
		}		
	}
	
	/**
	 * Boilerplate init
	 * 
	 * @param context active context
	 * @param _playbackService service handle
	 * @param _showInfo whether the remote control fragment is already showing
	 */
	private void initialize(Context context, PlaybackService _playbackService, boolean _showInfo) {
		
		this.context = context;
		playbackService = _playbackService;
		showInfo = _showInfo;

		// A theme package whose lowercased name contains "light" gets the light icons; any other
		// name gets the dark ones.
		if(ThemeHandler.getInstance(context).getThemePackage().toLowerCase().contains("light")){
			pauseDrawable = context.getResources().getDrawable(R.drawable.ic_av_pause_light);
			playDrawable = context.getResources().getDrawable(R.drawable.ic_av_play_light);
		}else{
			pauseDrawable = context.getResources().getDrawable(R.drawable.ic_av_pause_dark);
			playDrawable = context.getResources().getDrawable(R.drawable.ic_av_play_dark);
		}
	}
	
	/**
	 * Just basic gui mgmt
	 * 
	 * @param _view base view for our dialog
	 */
	private void bindViews(View _view) {

		//The "icon" region of the UI
		iconContainer = _view.findViewById(R.id.iconContainer);
		thumbnailView = (LazyLoadImageView) _view.findViewById(R.id.iconView);
		iconContainer.setOnClickListener(containerClickListener);

		//The "text" region of the UI
		textContainer = _view.findViewById(R.id.textContainer);
		titleView = (TextView) _view.findViewById(R.id.titleView);
		subTitleView = (TextView) _view.findViewById(R.id.subTitleView);
		emptyView = (TextView) _view.findViewById(R.id.emptyView);
		textContainer.setOnClickListener(containerClickListener);

		// If the theme lookup throws ThemeException, the layout's own text colors stay and only a
		// debug message is logged.
		try{
			int textColor = ThemeHandler.getInstance(context).getColor(R.color.text_color_primary);
			titleView.setTextColor(textColor);
			subTitleView.setTextColor(textColor);
			emptyView.setTextColor(textColor);
		}catch(ThemeException e){
			Logger.logDebug("Error setting text color");
		}

		//playback control region of UI
		playPauseView = (ImageView) _view.findViewById(R.id.playPauseView);
		playPauseView.setOnClickListener(playPauseClickListener);
		loadingView = (ProgressBar) _view.findViewById(R.id.loadingView);		
	}

	private void subscribeToService() {
		
		// Subscribing needs a service; with a null service the flag stays false and nothing is
		// registered.
		if ((!subscribed) && (playbackService != null)) {
			subscribed = true;
			playbackService.subscribe(this);
		}
	}
	
	private void unsubscribeFromService() {
		
		// Clearing the flag after unsubscribing lets a later show register again.
		if (subscribed && (playbackService != null)) {
			playbackService.unsubscribe(this);
			subscribed = false;
		}
	}		
	
	@Override
	public View onCreateMediaControlView(Bundle savedInstanceState) {
		
		// The layout is inflated without a parent. bindViews must run before updateMediaInfo,
		// which writes to the bound views.
		View view = getLayoutInflater().inflate(R.layout.avia_media_route_controller_controls_dialog, null);
		bindViews(view);
		updateMediaInfo();
		return view;
	}

	@Override
	public void hide() {
		super.hide();
		// Unsubscribing after super.hide stops service callbacks from touching views of a dialog
		// no longer shown; the subscribed flag makes a later dismiss harmless.
		unsubscribeFromService();
	}

	@Override
	public void dismiss() {
		super.dismiss();
		unsubscribeFromService();
	}

	/**
	 * {@link IPlaybackServiceListener#onMoveToState(PlaybackState, PlaybackState)}
	 */
	@Override
	public void onMoveToState(PlaybackState newState, PlaybackState prevState) {

		// Kept for the play/pause listener. States other than PLAYING and PAUSED leave the icon as
		// it was but still refresh the media info.
		playbackState = newState;
		
		if (playbackState == PlaybackState.PLAYING) {
			playPauseView.setImageDrawable(pauseDrawable);
		}
		else if (playbackState == PlaybackState.PAUSED) {
			playPauseView.setImageDrawable(playDrawable);
		}
		
		updateMediaInfo();
	}

	@Override
	public void onMovingToBackend(PlaybackService.BACKEND nextBackend) {
	}

	/**
	 * {@link IPlaybackServiceListener#onPlaybackCompleted()}
	 */
	@Override
	public void onPlaybackCompleted() {

		updateMediaInfo();
	}

	/**
	 * {@link IPlaybackServiceListener#onReceivedMediaItemUpdate(MediaItem)}
	 */
	@Override
	public void onReceivedMediaItemUpdate(MediaItem mediaItem) {

		// The passed item is not used; updateMediaInfo fetches the current item from the service
		// again.
		updateMediaInfo();
	}

	@Override
	public void onReceivedPositionUpdate(int positionMs, int durationMs) {
	}

	@Override
	public void show() {
		super.show();
		// Subscription happens only after super.show returns, and after a hide, showing again
		// re-subscribes because the flag was cleared.
		subscribeToService();
	}
}
