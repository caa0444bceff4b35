package com.selteza.android.cast2;

import android.content.Context;
import android.content.Intent;
import android.support.v7.app.MediaRouteButton;
import android.support.v7.media.MediaRouteSelector;
import android.support.v7.media.MediaRouter;

import com.connectsdk.device.ConnectableDevice;
import com.connectsdk.discovery.DiscoveryManager;
import com.connectsdk.discovery.DiscoveryManagerListener;
import com.google.sample.castcompanionlibrary.cast.VideoCastManager;
import com.google.sample.castcompanionlibrary.cast.b.a_2;
import com.selteza.android.logging.Logger;
import com.selteza.android.rmms.device.DeviceManager;
import com.selteza.android.structure.MediaRenderer;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The process's cast manager (AviaTheApp.getCastManager creates it): the cast companion
 * library's video manager for the app's receiver and its custom channel. It also owns the routes of
 * DLNA renderers (CastRouteProvider) and Connect SDK devices (ConnectRouteProvider, fed by the
 * Connect SDK's DiscoveryManager): selecting one hands the renderer to the RendererListeners, or
 * connects the device for the PlaybackBackend.
 */
public class CastManager extends VideoCastManager {

    static final String CATEGORY_DLNA_ROUTE = "com.selteza.android.chromecast.CATEGORY_DLNA_RENDERER_ROUTE";

    /** Sent to a chosen route's controller, which then hands itself over as volume callback. */
    static final String ACTION_ROUTE_READY = "com.selteza.android.chromecast.ACTION_ROUTE_READY";

    private static CastManager instance = null;

    private final MediaRouter router;
    private final MediaRouteSelector selector;
    private final CopyOnWriteArrayList<RendererListener> rendererListeners = new CopyOnWriteArrayList<RendererListener>();
    private CastRouteProvider castRouteProvider = null;
    private ConnectRouteProvider connectRouteProvider = null;
    private PlaybackBackend backend = null;

    private final MediaRouter.Callback routeCallback = new MediaRouter.Callback() {
        @Override
        public void onRouteSelected(MediaRouter router, MediaRouter.RouteInfo route) {
            if (route.supportsControlCategory(CATEGORY_DLNA_ROUTE)) {
                MediaRenderer renderer = DeviceManager.getInstance(false).findRenderer(route.getId());
                Logger.logDebug("DLNA route selected " + route.getName() + " " + renderer);
                // The route controller hands itself to the listeners as their volume callback.
                route.sendControlRequest(new Intent(ACTION_ROUTE_READY), null);
                for (RendererListener listener : rendererListeners) {
                    listener.onMediaRendererSelected(renderer);
                }
            } else if (route.supportsControlCategory(ConnectRouteProvider.CATEGORY_CONNECT_ROUTE)) {
                ConnectableDevice device = findDevice(route);
                if (device != null && backend != null) {
                    route.sendControlRequest(new Intent(ACTION_ROUTE_READY), null);
                    device.addListener(backend);
                    device.connect();
                }
            }
        }

        @Override
        public void onRouteUnselected(MediaRouter router, MediaRouter.RouteInfo route) {
            if (route.supportsControlCategory(CATEGORY_DLNA_ROUTE)) {
                for (RendererListener listener : rendererListeners) {
                    listener.onMediaRendererSelected(null);
                }
            } else if (route.supportsControlCategory(ConnectRouteProvider.CATEGORY_CONNECT_ROUTE)) {
                ConnectableDevice device = findDevice(route);
                if (device != null) {
                    device.disconnect();
                }
            }
        }
    };

    private final DiscoveryManagerListener discoveryListener = new DiscoveryManagerListener() {
        @Override
        public void onDeviceAdded(DiscoveryManager manager, ConnectableDevice device) {
            getConnectRouteProvider().addDevice(device);
        }

        @Override
        public void onDeviceRemoved(DiscoveryManager manager, ConnectableDevice device) {
            getConnectRouteProvider().removeDevice(device);
        }
    };

    protected CastManager(Context context, String applicationId, String dataNamespace) {
        super(context, applicationId, dataNamespace);
        router = MediaRouter.getInstance(this.context);
        selector = new MediaRouteSelector.Builder()
                .addSelector(getMediaRouteSelector())
                .addControlCategory(CATEGORY_DLNA_ROUTE)
                .addControlCategory(ConnectRouteProvider.CATEGORY_CONNECT_ROUTE)
                .build();
        router.addCallback(selector, routeCallback, MediaRouter.CALLBACK_FLAG_REQUEST_DISCOVERY);
        DiscoveryManager.init(this.context);
        DiscoveryManager.getInstance().addListener(discoveryListener);
        DiscoveryManager.getInstance().start();
    }

    /**
     * Makes the one manager. targetActivity is the screen a cast notification opens; none is
     * given here.
     */
    public static synchronized CastManager create(Context context, String applicationId, Class<?> targetActivity,
            String dataNamespace) {
        // A new application (as between test runs) gets a new manager, on its own media router.
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new CastManager(context.getApplicationContext(), applicationId, dataNamespace);
        }
        return instance;
    }

    /** The manager made by create; fails while there is none. */
    public static synchronized CastManager getInstance() throws a_2 {
        if (instance == null) {
            throw new a_2();
        }
        return instance;
    }

    /** Every route the app can play to: cast receivers, DLNA renderers and Connect devices. */
    public MediaRouteSelector getSelector() {
        return selector;
    }

    /** Publishes the DLNA renderers as routes (once) and tells the listener which one is chosen. */
    public synchronized void addRendererListener(RendererListener listener) {
        if (castRouteProvider == null) {
            castRouteProvider = new CastRouteProvider(context);
            router.addProvider(castRouteProvider);
        }
        castRouteProvider.setListener(listener);
        rendererListeners.addIfAbsent(listener);
    }

    /** Publishes Connect devices as routes (once); the backend drives the chosen device. */
    public synchronized void registerBackend(PlaybackBackend backend) {
        this.backend = backend;
        getConnectRouteProvider().setBackend(backend);
    }

    public synchronized ConnectRouteProvider getConnectRouteProvider() {
        if (connectRouteProvider == null) {
            connectRouteProvider = new ConnectRouteProvider(context);
            connectRouteProvider.setBackend(backend);
            router.addProvider(connectRouteProvider);
        }
        return connectRouteProvider;
    }

    private ConnectableDevice findDevice(MediaRouter.RouteInfo route) {
        if (connectRouteProvider == null) {
            return null;
        }
        return connectRouteProvider.getDevice(route.getExtras().getString("CONNECTABLE_DEVICE_ID"));
    }

    /**
     * The Connect backend has let its device go: back to this device only while that device's route
     * is still the selected one, not when the user has chosen another route meanwhile.
     */
    public void disconnectDevice() {
        disconnectDevice(false, true, false);
        post(new Runnable() {
            @Override
            public void run() {
                MediaRouter.RouteInfo route = router.getSelectedRoute();
                ConnectableDevice device = route.supportsControlCategory(ConnectRouteProvider.CATEGORY_CONNECT_ROUTE)
                        ? findDevice(route) : null;
                if (device != null && !device.isConnected()) {
                    router.selectRoute(router.getDefaultRoute());
                }
            }
        });
    }

    /** Ends the cast session and goes back to playing on this device. */
    public void disconnect() {
        disconnectDevice(false, true, false);
        post(new Runnable() {
            @Override
            public void run() {
                if (!router.getSelectedRoute().isDefault()) {
                    router.selectRoute(router.getDefaultRoute());
                }
            }
        });
    }

    /** The chosen remote route's name, or null while this device plays. */
    public String getSelectedRendererName() {
        MediaRouter.RouteInfo route = router.getSelectedRoute();
        return route.isDefault() ? null : route.getName();
    }

    public String getRouteName() {
        return getSelectedRendererName();
    }

    public void addMediaRouteButton(MediaRouteButton button) {
        attachRouteButton(button);
    }

    public void attachRouteButton(MediaRouteButton button) {
        if (button != null) {
            button.setRouteSelector(selector);
        }
    }

    public void addCallback(com.google.sample.castcompanionlibrary.cast.a.d callback) {
        addBaseCastConsumer(callback);
    }

    public void removeCallback(com.google.sample.castcompanionlibrary.cast.a.d callback) {
        removeBaseCastConsumer(callback);
    }

    /** A screen showing the route button comes up: scan actively for routes. */
    public void refresh() {
        router.addCallback(selector, routeCallback, MediaRouter.CALLBACK_FLAG_PERFORM_ACTIVE_SCAN);
    }

    /** The screen goes: back to passive discovery. */
    public void release() {
        router.removeCallback(routeCallback);
        router.addCallback(selector, routeCallback, MediaRouter.CALLBACK_FLAG_REQUEST_DISCOVERY);
    }
}
