/*
 * Drives a home-screen widget that shows the current media item's title, artist and thumbnail,
 * with previous, play/pause and next buttons. onUpdate stores the context, manager and widget ids
 * in fields, peeks at an already-running AudioService for the current item, fills the text fields
 * through applyMediaItem and draws every widget at once. It then starts WidgetLoadTask, which
 * loads the thumbnail off the main thread into the icon field and redraws from onPostExecute. The
 * fields are shared state between these steps, so onUpdate must set context, widgetManager and ids
 * before updateWidgets reads them.
 */
package com.selteza.android.appwidget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.IBinder;
import android.view.KeyEvent;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.selteza.android.imagecache.ImageCacheManager;
import com.selteza.android.imagecache.ImageRequest;
import com.selteza.android.mediaplayer.R;
import com.selteza.android.mediaplayer.ui.activities.MainActivity;
import com.selteza.android.playback.AudioService;
import com.selteza.android.playback.PlaybackController;
import com.selteza.android.structure.MediaItem;
import com.selteza.android.logging.Logger;

public class AviaAppWidgetProvider extends AppWidgetProvider {

    private AppWidgetManager widgetManager = null;
    private Context context = null;
    private MediaItem item = null;
    private String artist = null;
    private String currentPlaying = null;
    private Uri uri = null;
    private int[] ids;
    /**
     * Null until the background task loads a thumbnail; updateWidgets prefers it over any other
     * image.
     */
    private Bitmap icon = null;
    
    // Private methods
    private void applyMediaItem(MediaItem mediaItem) {
        if(mediaItem != null) {
        	currentPlaying = mediaItem.getTitle();
        	artist = mediaItem.getArtist();
        	
        	// A null thumbnail leaves uri as it was; only the no-item branch clears it.
        	if (mediaItem.getThumbnail() != null) {
        		uri = Uri.parse(mediaItem.getThumbnail());
        	}
        	
        } else {
        	// With no item, the widget shows the app name, a blank artist and no artwork, which
        	// makes updateWidgets fall back to the launcher icon.
        	currentPlaying = context.getString(R.string.app_name);
        	artist = "";
        	uri = null;
        }
    }

    private void updateWidgets() {
        final int n = ids.length;
        // Request codes start at 1000 and four are used per widget, so two widgets take 1000–1003
        // and 1004–1007; the three broadcasts share one action and differ only in extras, which
        // PendingIntent matching ignores, so distinct codes keep them from collapsing into one.
        int requestId = 1000;
        for (int i = 0; i < n; i++) {
            int appWidgetId = ids[i];

            //Get pending intents for playing media
            // Create Per Click Action Pending Intents
            PendingIntent openMain = PendingIntent.getActivity(context, requestId++, new Intent(context,MainActivity.class), 0);
            
            // Each button broadcasts the same custom action carrying a key-down media key event,
            // as a hardware media button would.
            Intent next = new Intent("com.selteza.android.mediaplayer.action.SELTEZA_MEDIA_BUTTON");
            next.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_NEXT));
            
            Intent play = new Intent("com.selteza.android.mediaplayer.action.SELTEZA_MEDIA_BUTTON");
            play.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE));

            Intent prev = new Intent("com.selteza.android.mediaplayer.action.SELTEZA_MEDIA_BUTTON");
            prev.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PREVIOUS));

            // Get the layout for the App Widget and attach an on-click
            // listener to the text views in the widget
            RemoteViews views = new RemoteViews(context.getPackageName(),
                    R.layout.custom_widget_layout);

            //Icon comes from loader 
            if(icon != null) {
            	views.setImageViewBitmap(R.id.now_playing_icon, icon);
            } else if(uri == null){
            	// If a uri exists but no bitmap has loaded yet, neither branch runs and the
            	// layout's own image stays.
            	views.setImageViewResource(R.id.now_playing_icon, R.drawable.ic_launcher);
            }
           
            views.setOnClickPendingIntent(R.id.now_playing_text, openMain);
            views.setOnClickPendingIntent(R.id.text_grouping, openMain);
            views.setOnClickPendingIntent(R.id.now_playing_icon, openMain);
            views.setTextViewText(R.id.content_title, currentPlaying);
            views.setTextViewText(R.id.content_text, artist);

            
            // FLAG_UPDATE_CURRENT refreshes the extras of an existing PendingIntent with the same
            // request code instead of keeping stale ones.
            views.setOnClickPendingIntent(R.id.np_prev, PendingIntent.getBroadcast(context,
                    requestId++, prev, PendingIntent.FLAG_UPDATE_CURRENT));
            views.setOnClickPendingIntent(R.id.np_pause, PendingIntent.getBroadcast(context,
                    requestId++, play, PendingIntent.FLAG_UPDATE_CURRENT));
            views.setOnClickPendingIntent(R.id.np_next, PendingIntent.getBroadcast(context,
                    requestId++, next, PendingIntent.FLAG_UPDATE_CURRENT));

            // These later calls override the button intents set above: with nothing playing, every
            // button opens the main activity and the pause button shows a play icon.
            if(this.item == null) {
            	views.setOnClickPendingIntent(R.id.np_prev, openMain);
            	views.setOnClickPendingIntent(R.id.np_pause, openMain);
            	views.setOnClickPendingIntent(R.id.np_next, openMain);
            	views.setImageViewResource(R.id.np_pause, R.drawable.ic_widget_play);
            }
            
            widgetManager.updateAppWidget(appWidgetId, views);
        }
    }

    // Overrides
    @Override
    public void onUpdate(Context context, AppWidgetManager manager, int[] ids) {

        // Below Gingerbread the user is warned, but the update still carries on.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD){
            // no support on lower build numbers
            Toast.makeText(context, context.getString(R.string.no_support), Toast.LENGTH_LONG).show();
        }

        this.context = context;
        this.widgetManager = manager;
        this.ids = ids;

        //try getting the current item from the audio service
        final Intent bindIntent = new Intent(context, AudioService.class);
        // peekService returns a binder only if the service is already bound; it never starts the
        // service, so the result can be null.
        IBinder service = peekService(context, bindIntent);

        PlaybackController controller = new PlaybackController();
        controller.attach((AudioService.LocalBinder) service);
        
        try {
        	// If the lookup throws, item keeps its previous value and the widget is drawn from
        	// that.
        	item = controller.getCurrentItem();
        } catch (Exception e) {
        	Logger.warn("Exception Caught: MediaItem " + e);
        }
      
        // The controller is used only for this single read and released at once.
        controller.detach();

        applyMediaItem(item);
        // The first draw uses text only, so the widget updates without waiting for the artwork.
        updateWidgets();

        /*If certain versions of API do not have AsyncTask,thrown an exception */
        try {
        	// The task starts only if the class loads; otherwise the widget keeps the text-only
        	// draw.
        	Class.forName("android.os.AsyncTask");
        	// The item is handed to the task as its single parameter.
        	new WidgetLoadTask().execute(item);

        } catch (ClassNotFoundException e) {
        	Logger.warn("Could not find asynctask class");
        }

    }
    
    private class WidgetLoadTask extends AsyncTask<Object, Void, Void> {
    	/**
    	 * Runs off the main thread and writes currentPlaying, artist, uri and icon. updateWidgets
    	 * reads them again in onPostExecute on the main thread.
    	 */
    	protected Void loadArtwork(Object... params) {
    		
    		// Null when nothing is playing, in which case no fields change and the redraw repeats
    		// the earlier state.
    		MediaItem item = (MediaItem) params[0];
    		
    		if (item != null) {
    			applyMediaItem(item);
    			
    			if (item.getThumbnail() != null) {
    				ImageCacheManager manager = ImageCacheManager.getInstance(context,4);

    				// The thumbnail is requested as a square of the grid item dimension, in
    				// pixels.
    				int dimen = context.getResources().getDimensionPixelSize(R.dimen.gridItemDim);

    				ImageRequest request = item.buildThumbnailRequest(dimen, dimen, ImageCacheManager.ScaleType.FIT, true);				

    				// The bitmap is stored in the shared field that updateWidgets reads after the
    				// task finishes.
    				icon = manager.getBitmap(request, false);
    			}
    		}
    		
    		return null;
    	}
    	
    	protected void refreshWidgets(Void blank) {
    		updateWidgets();
    	}    
    	
    	@Override
    	protected Void doInBackground(Object... params) {
    		return loadArtwork(params);
    	}
    	
    	@Override
    	protected void onPostExecute(Void blank) {
    		// onPostExecute runs on the main thread, so the redraw happens there after loadArtwork
    		// returns.
    		refreshWidgets(blank);
    	}
    }


}
