/*
 * Stand-in for the cast companion library's (CCL 1.x) obfuscated base cast manager
 * com.google.sample.castcompanionlibrary.cast.h, kept under the name the code uses (VideoCastManager
 * extends it; the code keeps one as a cast session and sends data messages through b(String)).
 * There is no cast device and no network here. The manager watches the media router for routes of
 * its receiver application's cast category: selecting such a route (or calling selectDevice) counts
 * as connecting to that device and starting the receiver application at once; unselecting it, or
 * disconnectDevice, ends both. Consumers hear of it on the main looper. Data messages are only kept
 * (getSentDataMessages); receiver messages can be fed in with onDataMessageFromReceiver.
 * This is a stand-in, not the real library.
 */
package com.google.sample.castcompanionlibrary.cast;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.media.MediaRouteSelector;
import android.support.v7.media.MediaRouter;
import android.util.Log;

import com.google.android.gms.cast.ApplicationMetadata;
import com.google.android.gms.cast.CastDevice;
import com.google.android.gms.cast.CastMediaControlIntent;
import com.google.sample.castcompanionlibrary.cast.b.b;
import com.google.sample.castcompanionlibrary.cast.b.d;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class h {
    private static final String TAG = "CastManager";
    private static final int MAX_KEPT_MESSAGES = 100;

    protected final Context context;
    protected final String applicationId;
    protected final String dataNamespace;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final MediaRouter mediaRouter;
    private final MediaRouteSelector mediaRouteSelector;
    private final CopyOnWriteArrayList<com.google.sample.castcompanionlibrary.cast.a.d> baseConsumers
            = new CopyOnWriteArrayList<com.google.sample.castcompanionlibrary.cast.a.d>();
    private final ArrayList<String> sentDataMessages = new ArrayList<String>();
    private volatile CastDevice selectedDevice;
    private volatile boolean applicationConnected;
    private volatile String sessionId;
    private boolean castAvailable;
    private int retryCount = 1;
    private boolean debug;

    private final MediaRouter.Callback routerCallback = new MediaRouter.Callback() {
        @Override
        public void onRouteAdded(MediaRouter router, MediaRouter.RouteInfo route) {
            notifyCastDeviceDetected(route);
            checkAvailability();
        }

        @Override
        public void onRouteRemoved(MediaRouter router, MediaRouter.RouteInfo route) {
            checkAvailability();
        }

        @Override
        public void onRouteChanged(MediaRouter router, MediaRouter.RouteInfo route) {
            checkAvailability();
        }

        @Override
        public void onRouteSelected(MediaRouter router, MediaRouter.RouteInfo route) {
            selectDevice(new CastDevice(route.getId(), route.getName()));
        }

        @Override
        public void onRouteUnselected(MediaRouter router, MediaRouter.RouteInfo route) {
            CastDevice device = selectedDevice;
            if (device != null && route.getId().equals(device.getDeviceId())) {
                disconnectDevice(false, true, false);
            }
        }
    };

    protected h(Context context, String applicationId, String dataNamespace) {
        Context appContext = context.getApplicationContext();
        this.context = appContext != null ? appContext : context;
        this.applicationId = applicationId;
        this.dataNamespace = dataNamespace;
        mediaRouter = MediaRouter.getInstance(this.context);
        mediaRouteSelector = new MediaRouteSelector.Builder()
                .addControlCategory(CastMediaControlIntent.categoryForCast(applicationId))
                .build();
        mediaRouter.addCallback(mediaRouteSelector, routerCallback, MediaRouter.CALLBACK_FLAG_REQUEST_DISCOVERY);
        castAvailable = mediaRouter.isRouteAvailable(mediaRouteSelector, MediaRouter.AVAILABILITY_FLAG_IGNORE_DEFAULT_ROUTE);
    }

    /** Selects the cast routes of this manager's receiver application. */
    public final MediaRouteSelector getMediaRouteSelector() {
        return mediaRouteSelector;
    }

    /** Kept only: the stand-in never has to retry. */
    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    /** Turns on logging of what the manager does. */
    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    public void addBaseCastConsumer(com.google.sample.castcompanionlibrary.cast.a.d consumer) {
        if (consumer != null) {
            baseConsumers.addIfAbsent(consumer);
        }
    }

    public void removeBaseCastConsumer(com.google.sample.castcompanionlibrary.cast.a.d consumer) {
        baseConsumers.remove(consumer);
    }

    public final boolean isConnected() {
        return selectedDevice != null;
    }

    public final boolean isApplicationConnected() {
        return applicationConnected;
    }

    public final String getSessionId() {
        return sessionId;
    }

    /**
     * Connects to the device and starts the receiver application (as if both succeeded at once); null
     * disconnects. Consumers hear onConnected, then onApplicationConnected.
     */
    public void selectDevice(CastDevice device) {
        if (device == null) {
            disconnectDevice(false, true, false);
            return;
        }
        if (device.equals(selectedDevice)) {
            return;
        }
        if (selectedDevice != null) {
            disconnectDevice(false, true, false);
        }
        log("connecting to " + device);
        selectedDevice = device;
        notifyConnected();
        sessionId = UUID.randomUUID().toString();
        applicationConnected = true;
        onApplicationStarted();
        notifyApplicationConnected(new ApplicationMetadata(applicationId, applicationId), sessionId, true);
    }

    /**
     * Ends the receiver application (stopping its media when stopAppOnExit) and the device
     * connection; with setDefaultRoute the media router goes back to its default route.
     */
    public void disconnectDevice(boolean stopAppOnExit, boolean clearPersistedConnectionData, boolean setDefaultRoute) {
        if (applicationConnected) {
            log("stopping the receiver application session " + sessionId);
            applicationConnected = false;
            sessionId = null;
            onApplicationStopped(stopAppOnExit);
            notifyApplicationDisconnected(0);
        }
        if (selectedDevice != null) {
            log("disconnecting from " + selectedDevice);
            selectedDevice = null;
            notifyDisconnected();
        }
        if (setDefaultRoute) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    MediaRouter.RouteInfo route = mediaRouter.getSelectedRoute();
                    if (!route.isDefault() && route.matchesSelector(mediaRouteSelector)) {
                        mediaRouter.selectRoute(mediaRouter.getDefaultRoute());
                    }
                }
            });
        }
    }

    /** Sends a message to the receiver application on the data namespace (kept, as there is none). */
    public void b(String message) throws d, b {
        checkApplicationConnected();
        log("data message (" + dataNamespace + "): " + message);
        synchronized (sentDataMessages) {
            sentDataMessages.add(message);
            if (sentDataMessages.size() > MAX_KEPT_MESSAGES) {
                sentDataMessages.remove(0);
            }
        }
    }

    /** Test hook: the data messages sent so far (the last 100), oldest first. */
    public List<String> getSentDataMessages() {
        synchronized (sentDataMessages) {
            return new ArrayList<String>(sentDataMessages);
        }
    }

    /** Test hook: a message from the receiver application; consumers get it on the main looper. */
    public void onDataMessageFromReceiver(String message) {
        if (applicationConnected) {
            notifyDataMessage(message);
        }
    }

    protected final void checkConnectivity() throws d, b {
        if (selectedDevice == null) {
            throw new b("Not connected to a cast device");
        }
    }

    protected final void checkApplicationConnected() throws d, b {
        checkConnectivity();
        if (!applicationConnected) {
            throw new b("No receiver application is running");
        }
    }

    /** Runs a task on the main looper. */
    protected final void post(Runnable task) {
        handler.post(task);
    }

    protected final void log(String message) {
        if (debug) {
            Log.d(TAG, message);
        }
    }

    /** Called when the receiver application session starts. */
    protected void onApplicationStarted() {
    }

    /** Called when the receiver application session ends. */
    protected void onApplicationStopped(boolean stopMedia) {
    }

    private void checkAvailability() {
        boolean available = mediaRouter.isRouteAvailable(mediaRouteSelector,
                MediaRouter.AVAILABILITY_FLAG_IGNORE_DEFAULT_ROUTE);
        if (available != castAvailable) {
            castAvailable = available;
            notifyCastAvailabilityChanged(available);
        }
    }

    protected void notifyConnected() {
        post(new Runnable() {
            @Override
            public void run() {
                for (com.google.sample.castcompanionlibrary.cast.a.d consumer : baseConsumers) {
                    consumer.onConnected();
                }
            }
        });
    }

    protected void notifyDisconnected() {
        post(new Runnable() {
            @Override
            public void run() {
                for (com.google.sample.castcompanionlibrary.cast.a.d consumer : baseConsumers) {
                    consumer.onDisconnected();
                }
            }
        });
    }

    protected void notifyCastAvailabilityChanged(final boolean available) {
        post(new Runnable() {
            @Override
            public void run() {
                for (com.google.sample.castcompanionlibrary.cast.a.d consumer : baseConsumers) {
                    consumer.onCastAvailabilityChanged(available);
                }
            }
        });
    }

    protected void notifyCastDeviceDetected(final MediaRouter.RouteInfo route) {
        post(new Runnable() {
            @Override
            public void run() {
                for (com.google.sample.castcompanionlibrary.cast.a.d consumer : baseConsumers) {
                    consumer.onCastDeviceDetected(route);
                }
            }
        });
    }

    protected void notifyApplicationConnected(ApplicationMetadata metadata, String session, boolean wasLaunched) {
    }

    protected void notifyApplicationDisconnected(int errorCode) {
    }

    protected void notifyDataMessage(String message) {
    }
}
