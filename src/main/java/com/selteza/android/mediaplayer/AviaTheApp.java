/*
 * Process-wide application object that holds state shared by the screens: a lazily built cast
 * manager, the playlist being edited with its pending action, a map from playlists to media
 * objects, and an initialized flag. attachBaseContext and onCreate both publish the instance
 * through the weak reference that getInstance reads, and both hand it to MainActivity as the app
 * context. onCreate also sets up logging and registers a connectivity listener whose callbacks
 * post a device refresh onto the main thread. The playlist, map, action and flag fields are plain
 * fields, read and written through the accessors without locking.
 */
package com.selteza.android.mediaplayer;

import android.app.Application;
import android.content.Context;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import com.selteza.android.cast2.CastChannel;
import com.selteza.android.cast2.CastManager;
import com.selteza.android.constants.MediaConstants.PlaylistAction;
import com.selteza.android.dlnaserver.ConnectivityNotifier;
import com.selteza.android.facebook.FacebookConnector;
import com.selteza.android.logging.Logger;
import com.selteza.android.logging.LoggingSetup;
import com.selteza.android.mediaplayer.ui.activities.MainActivity;
import com.selteza.android.structure.MediaObject;
import com.selteza.android.structure.storage.PlaylistBase;

import java.lang.ref.WeakReference;
import java.util.concurrent.ConcurrentHashMap;

public class AviaTheApp extends Application {
    /**
     * Starts out empty, so a getInstance call before attachBaseContext logs an error and returns
     * null; the weak reference does not by itself keep the application object reachable.
     */
    private static WeakReference<AviaTheApp> currentInstance = new WeakReference<AviaTheApp>(null);
    /**
     * Marked volatile so that the double-checked creation in getCastManager publishes a fully
     * configured manager to other threads.
     */
    private volatile CastManager castManager = null;
    private PlaylistBase editedPlaylist = null;
    private ConcurrentHashMap<PlaylistBase, MediaObject> devicesMap = null;
    private PlaylistAction playlistAction = PlaylistAction.NONE;
    private boolean initialized = false;
    private ConnectivityListener connectivityListener;

    public static AviaTheApp getInstance() {
        AviaTheApp app = currentInstance.get();
        if (app == null) {
            Logger.logError("AviaTheApp instance should never be null.");
        }
        return app;
    }

    public CastManager getCastManager(Context context) {
        // Double-checked locking: once the manager is built, the unlocked test skips the lock. The
        // second test inside the lock stops two threads that both saw null from each building a
        // manager. The field is assigned only after the retry count and debug flag are set.
        if (castManager == null) {
            synchronized (this) {
                if (castManager == null) {
                    CastManager manager = CastManager.create(context, "CAST_APP_ID", null, CastChannel.getNamespace());
                    manager.setRetryCount(1);
                    manager.setDebug(true);
                    castManager = manager;
                }
            }
        }
        return castManager;
    }

    /**
     * The manager of the chosen cast or fling route (its name, and disconnecting from it): the
     * same process-wide manager as getCastManager.
     */
    public CastManager getRouteManager(Context context) {
        return getCastManager(context);
    }

    public ConcurrentHashMap<PlaylistBase, MediaObject> getDevicesMap() {
        return devicesMap;
    }

    public void setPlaylistAction(PlaylistAction playlistAction) {
        this.playlistAction = playlistAction;
    }

    public void setEditedPlaylist(PlaylistBase editedPlaylist) {
        this.editedPlaylist = editedPlaylist;
    }

    public void setDevicesMap(ConcurrentHashMap<PlaylistBase, MediaObject> devicesMap) {
        this.devicesMap = devicesMap;
    }

    public void setInitialized(boolean initialized) {
        this.initialized = initialized;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MainActivity.setAppContext(this);
        currentInstance = new WeakReference<AviaTheApp>(this);
    }

    public PlaylistAction getPlaylistAction() {
        return playlistAction;
    }

    public PlaylistBase getEditedPlaylist() {
        return editedPlaylist;
    }

    public boolean isInitialized() {
        return initialized;
    }

    @Override
    public void onCreate() {

        super.onCreate();

        // Points SAX driver lookup at the XmlPull-based driver before any XML parsing code in the
        // process runs.
        System.setProperty("org.xml.sax.driver", "org.xmlpull.v1.sax2.Driver");

        LoggingSetup.initialize(getApplicationContext());
        LoggingSetup.configure();

        // Gives the main thread the app's class loader as its context loader, so code that loads
        // classes through the context loader can find the app's classes.
        Thread.currentThread().setContextClassLoader(getClass().getClassLoader());

        if (MainActivity.getAppContext() == null) {
            Logger.logWarning("App context was not set in attachBaseContext...setting again.");
        }
        MainActivity.setAppContext(this);
        currentInstance = new WeakReference<AviaTheApp>(this);

        FacebookConnector.getInstance();

        connectivityListener = new ConnectivityListener();
        ConnectivityNotifier.getInstance().addListener(connectivityListener);

    }

    public class ConnectivityListener implements com.selteza.android.dlnaserver.ConnectivityListener {

        @Override
        public void onConnectivityChanged(NetworkInfo oldNetwork, NetworkInfo newNetwork) {
            // Posting to the main looper runs the device refresh on the main thread, whatever
            // thread delivers the change; each change queues its own refresh.
            new Handler(Looper.getMainLooper()).post(new DeviceRefreshTask(this));
        }

    }

}
