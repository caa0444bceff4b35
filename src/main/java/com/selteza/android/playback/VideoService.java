/*
 * Bound Android service that gives clients a PlaybackBinder whose methods mostly forward to the
 * queued player taken from PlaybackManager in onCreate. Besides playlist, shuffle, repeat and zoom
 * control, the binder opens upgrade and remote-control UI on the main activity when one exists. It
 * also reports analytics events and hands the now-playing item to the renderer dialog for
 * flinging. The framework calls onCreate before onBind, so the player field is set before any
 * binder call can arrive.
 */
package com.selteza.android.playback;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.ParcelUuid;

import com.selteza.android.analytics.AnalyticsTracker;
import com.selteza.android.constants.MediaConstants;
import com.selteza.android.helpers.StoreManager;
import com.selteza.android.logging.Logger;
import com.selteza.android.mediaplayer.interfaces.PlaybackController;
import com.selteza.android.mediaplayer.ui.MediaPlayerUiHelper;
import com.selteza.android.mediaplayer.ui.activities.MainActivity;
import com.selteza.android.structure.MediaItem;
import com.selteza.android.upnp.PidManager;

import java.util.UUID;

public class VideoService extends Service {
    /**
     * Null until onCreate runs. The binder methods dereference it, except the upgrade, refund,
     * remote-control, PID and analytics methods.
     */
    PlaybackManager.QueuedMediaPlayer player = null;

    /**
     * Forwards incoming calls to the player held by this service.
     */
    public class PlaybackBinder extends Binder
    {
        public MediaItem nowPlaying() {
            Logger.logDebug("nowPlaying() returning "+player.getNowPlaying());
            return player.getNowPlaying();
        }

        public MediaItem getMediaItemAt(int position) {
            Logger.logDebug("getMediaItemAt("+position+")");
            return player.getItemAt(position);
        }

        public void setPlaylistPos(int position){
            Logger.logDebug("setPlaylistPos("+position+")");
            player.setPosition(position);
        }

        public boolean selectItemWithPath(String uri){
            Logger.logDebug("selectItemWithPath("+uri+")");
            return player.selectItemWithPath(uri);
        }
        /**
         * Position and duration arrive as strings and are passed to the player without conversion.
         */
        public void setCurrentPosition(String positionMillis) {
            Logger.logVerbose("setCurrentPosition("+positionMillis+")");
            player.setCurrentPosition(positionMillis);
        }
        public void setDuration(String durationMillis) {
            Logger.logVerbose("setDuration("+durationMillis+")");
            player.setDuration(durationMillis);
        }

        public boolean isShuffle() {
            Logger.logDebug("isShuffle()");
            return player.isShuffle();
        }
        public void shuffle() {
            Logger.logDebug("shuffle()");
            player.shuffle();
        }
        public boolean isRepeat() {
            Logger.logDebug("isRepeat()");
            return player.isRepeat();
        }
        public void cycleRepeatMode() {
            Logger.logDebug("cycleRepeatMode()");
            player.cycleRepeatMode();
        }
        public boolean isRepeatOne() {
            Logger.logDebug("isRepeatOne()");
            return player.isRepeatOne();
        }
        public boolean next(){
            Logger.logDebug("next()");
            return player.next();
        }
        public boolean previous(){
            Logger.logDebug("previous()");
            return player.previous();
        }

        public void buyUpgrade2(){
            Logger.logDebug("buyUpgrade()");
            // Does nothing when no main activity exists; otherwise the upgrade runnable runs on
            // that activity's UI thread.
            Activity caller = MainActivity.getInstance();
            if (caller != null) {
                caller.runOnUiThread(new BuyUpgradeRunnable(this, caller));
            }
        }
        public void refund2(){
            Logger.logDebug("refund()");
            StoreManager.getInstance(getApplicationContext()).release();
        }
        public int getZoomType() {
            Logger.logDebug("getZoomType()");
            // Returns the ordinal so setZoomType can turn it back into the same ZoomMode.
            return player.getZoomType().ordinal();
        }
        public int getNextZoomType() {
            Logger.logDebug("getNextZoomType()");
            return player.getNextZoomType().ordinal();
        }


        public void showRemoteControlFragment(){
            Logger.logDebug("showRemoteControlFragment()");
            Activity caller = MainActivity.getInstance();
            // Like buyUpgrade2, this is skipped when there is no main activity; otherwise the
            // runnable runs on its UI thread.
            if (caller != null) {
                caller.runOnUiThread(new ShowRemoteControlRunnable(this));
            }
        }
        public void setZoomType(int zoomType) {
            Logger.logDebug("setZoomType("+zoomType+")");
            // The index must lie within ZoomMode.values() or the array lookup throws. For example,
            // an ordinal of 2 from getZoomType maps back to values()[2], the same mode.
            player.setZoomType(MediaConstants.ZoomMode.values()[zoomType]);
        }

        public int getVideoPid2() {
            Logger.logDebug("getVideoPid()");
            return PidManager.getInstance(getApplicationContext()).pickPid(12);
        }
        public void trackScreenView(String screenName){
            Logger.logDebug("trackScreenView("+screenName+")");
            AnalyticsTracker.trackScreen(screenName);
        }
        public void reportProChecks(String check, boolean pass){
            Logger.logDebug("reportIfProChecksChangeOrPass("+check+","+pass+")");
            AnalyticsTracker.trackUpgradeStatus(check, pass);
        }
        public boolean flingMedia(int device, Intent i) {
            // Returns false when the intent is null, when there is no main activity, or when it
            // has no renderer dialog handler. Otherwise the current item is forked into a local
            // playlist whose id travels in the intent as playlist_id, and the handler's result is
            // returned.
            boolean res;
            Logger.logDebug("FlingMedia(" + device +"," + i + ")");
            if (i != null) {
                PlaybackController controller = MainActivity.getInstance();
                if (controller != null && controller.getRendererDialogHandler() != null) {
                    MediaItem media = nowPlaying();
                    UUID playlistId = MediaPlayerUiHelper.forkLocalPlaylist(getApplicationContext(), media, false);
                    i.putExtra("playlist_id", new ParcelUuid(playlistId));
                    res = controller.getRendererDialogHandler().flingListFromRendererDialogResult(device, i);
                } else {
                    res = false;
                }
            } else {
                res = false;
            }
            return res;
        }
    }
    /**
     * One binder instance is created with the service and returned from every onBind, so all
     * clients share it.
     */
    private final PlaybackBinder binder = new PlaybackBinder();

    @Override
    public IBinder onBind(Intent i) {
        Logger.logDebug("onBind("+i+")");
        return binder;
    }

    @Override
    public void onCreate() {
        Logger.logDebug("onCreate()");
        super.onCreate();
        // Fetched once here; binder calls use this reference rather than asking PlaybackManager
        // again.
        player = PlaybackManager.getInstance(getApplicationContext()).getPlayer();
    }
}
