/*
 * Stand-in for the mediarouter-v7 class android.support.v7.media.MediaRouter (with RouteInfo,
 * ProviderInfo, Callback and ControlRequestCallback): one router per process. It starts with a
 * default route (this device: live audio and video, music stream volume) and lists the routes of the
 * providers added to it. Selecting a route asks its provider for a RouteController and tells the
 * callbacks. Call it on the main thread. This is a stand-in, not the real library.
 */
package android.support.v7.media;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Calls every Callback method directly, inside the router call that caused the event, while the
 * library posts these events to a handler and runs them later; this stub also never checks the
 * calling thread, where the library throws IllegalStateException when used off the main thread.
 */
public final class MediaRouter {
    private static final String TAG = "MediaRouter";

    public static final int CALLBACK_FLAG_PERFORM_ACTIVE_SCAN = 1;
    public static final int CALLBACK_FLAG_UNFILTERED_EVENTS = 2;
    public static final int CALLBACK_FLAG_REQUEST_DISCOVERY = 4;

    public static final int AVAILABILITY_FLAG_IGNORE_DEFAULT_ROUTE = 1;

    static final String DEFAULT_ROUTE_ID = "DEFAULT_ROUTE";

    private static MediaRouter sInstance;

    private final Context context;
    private final ArrayList<CallbackRecord> callbackRecords = new ArrayList<CallbackRecord>();
    private final ArrayList<ProviderInfo> providers = new ArrayList<ProviderInfo>();
    private final ArrayList<RouteInfo> routes = new ArrayList<RouteInfo>();
    private final RouteInfo defaultRoute;
    private RouteInfo selectedRoute;
    private MediaRouteProvider.RouteController selectedController;

    private final MediaRouteProvider.Callback providerCallback = new MediaRouteProvider.Callback() {
        @Override
        public void onDescriptorChanged(MediaRouteProvider provider, MediaRouteProviderDescriptor descriptor) {
            ProviderInfo info = findProvider(provider);
            if (info != null) {
                updateProviderRoutes(info, descriptor);
            }
        }
    };

    /**
     * Keeps one router per application context and replaces it when that context changes; the
     * library keeps one global router and hands each context its own MediaRouter object over it.
     */
    public static synchronized MediaRouter getInstance(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("context must not be null");
        }
        Context appContext = context.getApplicationContext();
        if (appContext == null) {
            appContext = context;
        }
        // A new application (as between test runs) gets a new router.
        if (sInstance == null || sInstance.context != appContext) {
            sInstance = new MediaRouter(appContext);
        }
        return sInstance;
    }

    private MediaRouter(Context context) {
        this.context = context;
        IntentFilter audio = new IntentFilter();
        audio.addCategory(MediaControlIntent.CATEGORY_LIVE_AUDIO);
        IntentFilter video = new IntentFilter();
        video.addCategory(MediaControlIntent.CATEGORY_LIVE_VIDEO);
        MediaRouteDescriptor descriptor = new MediaRouteDescriptor.Builder(DEFAULT_ROUTE_ID, "This device")
                .addControlFilter(audio)
                .addControlFilter(video)
                .setPlaybackType(RouteInfo.PLAYBACK_TYPE_LOCAL)
                .setVolumeHandling(RouteInfo.PLAYBACK_VOLUME_VARIABLE)
                .build();
        // The default route has no provider here, so its getProvider gives null and selecting it
        // creates no RouteController; in the library the default route belongs to the system route
        // provider.
        defaultRoute = new RouteInfo(this, null, DEFAULT_ROUTE_ID, DEFAULT_ROUTE_ID);
        defaultRoute.descriptor = descriptor;
        routes.add(defaultRoute);
        selectedRoute = defaultRoute;
    }

    public List<RouteInfo> getRoutes() {
        return Collections.unmodifiableList(new ArrayList<RouteInfo>(routes));
    }

    public RouteInfo getDefaultRoute() {
        return defaultRoute;
    }

    public RouteInfo getSelectedRoute() {
        return selectedRoute;
    }

    /** Returns the selected route if it matches, else selects the default route and returns it. */
    public RouteInfo updateSelectedRoute(MediaRouteSelector selector) {
        if (selector == null) {
            throw new IllegalArgumentException("selector must not be null");
        }
        if (!selectedRoute.isDefault() && !selectedRoute.matchesSelector(selector)) {
            selectRoute(defaultRoute);
        }
        return selectedRoute;
    }

    public void selectRoute(RouteInfo route) {
        if (route == null) {
            throw new IllegalArgumentException("route must not be null");
        }
        if (!routes.contains(route)) {
            Log.w(TAG, "Ignoring attempt to select removed route: " + route);
            return;
        }
        if (!route.isEnabled()) {
            Log.w(TAG, "Ignoring attempt to select disabled route: " + route);
            return;
        }
        if (route == selectedRoute) {
            return;
        }
        RouteInfo oldRoute = selectedRoute;
        MediaRouteProvider.RouteController oldController = selectedController;
        selectedRoute = route;
        // Creates the new controller before the old one is unselected and released, while the
        // library unselects and releases the old controller first and only then asks the provider
        // for the new one.
        selectedController = route.provider == null ? null
                : route.provider.provider.onCreateRouteController(route.descriptorId);
        if (oldController != null) {
            oldController.onUnselect();
            oldController.onRelease();
        }
        dispatchRouteEvent(oldRoute, EVENT_ROUTE_UNSELECTED);
        if (selectedController != null) {
            selectedController.onSelect();
        }
        dispatchRouteEvent(route, EVENT_ROUTE_SELECTED);
    }

    public boolean isRouteAvailable(MediaRouteSelector selector, int flags) {
        if (selector == null) {
            throw new IllegalArgumentException("selector must not be null");
        }
        for (RouteInfo route : routes) {
            if ((flags & AVAILABILITY_FLAG_IGNORE_DEFAULT_ROUTE) != 0 && route.isDefault()) {
                continue;
            }
            if (route.isEnabled() && route.matchesSelector(selector)) {
                return true;
            }
        }
        return false;
    }

    public void addCallback(MediaRouteSelector selector, Callback callback) {
        addCallback(selector, callback, 0);
    }

    /** Adding a callback again replaces its selector and flags. */
    public void addCallback(MediaRouteSelector selector, Callback callback, int flags) {
        if (selector == null || callback == null) {
            throw new IllegalArgumentException("selector and callback must not be null");
        }
        // The library does not replace a registered callback's selector and flags: it adds the new
        // selector to the old one and ORs in the new flags.
        CallbackRecord record = findCallback(callback);
        if (record == null) {
            record = new CallbackRecord(callback);
            callbackRecords.add(record);
        }
        record.selector = selector;
        record.flags = flags;
        updateDiscoveryRequest();
    }

    public void removeCallback(Callback callback) {
        if (callback == null) {
            throw new IllegalArgumentException("callback must not be null");
        }
        CallbackRecord record = findCallback(callback);
        if (record != null) {
            callbackRecords.remove(record);
            updateDiscoveryRequest();
        }
    }

    /**
     * This stub has no removeProvider, so a provider stays on the router once added and
     * EVENT_PROVIDER_REMOVED is never sent; the library offers removeProvider.
     */
    public void addProvider(MediaRouteProvider provider) {
        if (provider == null) {
            throw new IllegalArgumentException("provider must not be null");
        }
        if (findProvider(provider) != null) {
            return;
        }
        ProviderInfo info = new ProviderInfo(provider);
        providers.add(info);
        provider.setCallback(providerCallback);
        provider.setDiscoveryRequest(buildDiscoveryRequest());
        dispatchProviderEvent(info, EVENT_PROVIDER_ADDED);
        updateProviderRoutes(info, provider.getDescriptor());
    }

    private ProviderInfo findProvider(MediaRouteProvider provider) {
        for (ProviderInfo info : providers) {
            if (info.provider == provider) {
                return info;
            }
        }
        return null;
    }

    private CallbackRecord findCallback(Callback callback) {
        for (CallbackRecord record : callbackRecords) {
            if (record.callback == callback) {
                return record;
            }
        }
        return null;
    }

    /**
     * Every registered callback adds its selector to discovery here, whatever its flags, and
     * CALLBACK_FLAG_REQUEST_DISCOVERY is never read; in the library a callback starts discovery
     * only when it sets CALLBACK_FLAG_REQUEST_DISCOVERY or CALLBACK_FLAG_PERFORM_ACTIVE_SCAN.
     */
    private MediaRouteDiscoveryRequest buildDiscoveryRequest() {
        if (callbackRecords.isEmpty()) {
            return null;
        }
        MediaRouteSelector.Builder builder = new MediaRouteSelector.Builder();
        boolean activeScan = false;
        for (CallbackRecord record : callbackRecords) {
            builder.addSelector(record.selector);
            if ((record.flags & CALLBACK_FLAG_PERFORM_ACTIVE_SCAN) != 0) {
                activeScan = true;
            }
        }
        return new MediaRouteDiscoveryRequest(builder.build(), activeScan);
    }

    private void updateDiscoveryRequest() {
        MediaRouteDiscoveryRequest request = buildDiscoveryRequest();
        for (ProviderInfo info : providers) {
            info.provider.setDiscoveryRequest(request);
        }
    }

    private void updateProviderRoutes(ProviderInfo info, MediaRouteProviderDescriptor descriptor) {
        info.descriptor = descriptor;
        ArrayList<RouteInfo> oldRoutes = new ArrayList<RouteInfo>(info.routes);
        ArrayList<RouteInfo> newRoutes = new ArrayList<RouteInfo>();
        ArrayList<RouteInfo> added = new ArrayList<RouteInfo>();
        ArrayList<RouteInfo> changed = new ArrayList<RouteInfo>();
        ArrayList<RouteInfo> volumeChanged = new ArrayList<RouteInfo>();
        if (descriptor != null) {
            for (MediaRouteDescriptor routeDescriptor : descriptor.getRoutes()) {
                if (routeDescriptor == null || !routeDescriptor.isValid()) {
                    Log.w(TAG, "Ignoring invalid route descriptor: " + routeDescriptor);
                    continue;
                }
                RouteInfo route = null;
                for (RouteInfo old : oldRoutes) {
                    if (old.descriptorId.equals(routeDescriptor.getId())) {
                        route = old;
                        break;
                    }
                }
                if (route != null) {
                    oldRoutes.remove(route);
                    int change = route.update(routeDescriptor);
                    if ((change & RouteInfo.CHANGE_GENERAL) != 0) {
                        changed.add(route);
                    }
                    if ((change & RouteInfo.CHANGE_VOLUME) != 0) {
                        volumeChanged.add(route);
                    }
                } else {
                    boolean duplicate = false;
                    for (RouteInfo other : newRoutes) {
                        duplicate |= other.descriptorId.equals(routeDescriptor.getId());
                    }
                    if (duplicate) {
                        Log.w(TAG, "Ignoring route descriptor with duplicate id: " + routeDescriptor);
                        continue;
                    }
                    route = new RouteInfo(this, info, routeDescriptor.getId(),
                            info.provider.getClass().getName() + ":" + routeDescriptor.getId());
                    route.descriptor = routeDescriptor;
                    added.add(route);
                }
                newRoutes.add(route);
            }
        }
        info.routes.clear();
        info.routes.addAll(newRoutes);
        routes.removeAll(oldRoutes);
        routes.addAll(added);

        if (oldRoutes.contains(selectedRoute)) {
            selectRoute(defaultRoute);
        }
        for (RouteInfo route : oldRoutes) {
            dispatchRouteEvent(route, EVENT_ROUTE_REMOVED);
        }
        for (RouteInfo route : added) {
            dispatchRouteEvent(route, EVENT_ROUTE_ADDED);
        }
        for (RouteInfo route : changed) {
            dispatchRouteEvent(route, EVENT_ROUTE_CHANGED);
        }
        for (RouteInfo route : volumeChanged) {
            dispatchRouteEvent(route, EVENT_ROUTE_VOLUME_CHANGED);
        }
        dispatchProviderEvent(info, EVENT_PROVIDER_CHANGED);
    }

    private static final int EVENT_ROUTE_ADDED = 1;
    private static final int EVENT_ROUTE_REMOVED = 2;
    private static final int EVENT_ROUTE_CHANGED = 3;
    private static final int EVENT_ROUTE_VOLUME_CHANGED = 4;
    private static final int EVENT_ROUTE_SELECTED = 5;
    private static final int EVENT_ROUTE_UNSELECTED = 6;
    private static final int EVENT_PROVIDER_ADDED = 7;
    private static final int EVENT_PROVIDER_REMOVED = 8;
    private static final int EVENT_PROVIDER_CHANGED = 9;

    private void dispatchRouteEvent(RouteInfo route, int event) {
        for (CallbackRecord record : new ArrayList<CallbackRecord>(callbackRecords)) {
            if (!callbackRecords.contains(record)) {
                continue;
            }
            if ((record.flags & CALLBACK_FLAG_UNFILTERED_EVENTS) == 0 && !route.matchesSelector(record.selector)) {
                continue;
            }
            Callback callback = record.callback;
            switch (event) {
                case EVENT_ROUTE_ADDED:
                    callback.onRouteAdded(this, route);
                    break;
                case EVENT_ROUTE_REMOVED:
                    callback.onRouteRemoved(this, route);
                    break;
                case EVENT_ROUTE_CHANGED:
                    callback.onRouteChanged(this, route);
                    break;
                case EVENT_ROUTE_VOLUME_CHANGED:
                    callback.onRouteVolumeChanged(this, route);
                    break;
                case EVENT_ROUTE_SELECTED:
                    callback.onRouteSelected(this, route);
                    break;
                case EVENT_ROUTE_UNSELECTED:
                    callback.onRouteUnselected(this, route);
                    break;
                default:
                    break;
            }
        }
    }

    private void dispatchProviderEvent(ProviderInfo provider, int event) {
        for (CallbackRecord record : new ArrayList<CallbackRecord>(callbackRecords)) {
            if (!callbackRecords.contains(record)) {
                continue;
            }
            switch (event) {
                case EVENT_PROVIDER_ADDED:
                    record.callback.onProviderAdded(this, provider);
                    break;
                case EVENT_PROVIDER_REMOVED:
                    record.callback.onProviderRemoved(this, provider);
                    break;
                case EVENT_PROVIDER_CHANGED:
                    record.callback.onProviderChanged(this, provider);
                    break;
                default:
                    break;
            }
        }
    }

    private AudioManager getAudioManager() {
        return (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    void requestSetVolume(RouteInfo route, int volume) {
        if (route == defaultRoute) {
            AudioManager audioManager = getAudioManager();
            if (audioManager != null) {
                int max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, Math.max(0, Math.min(volume, max)), 0);
            }
        } else if (route == selectedRoute && selectedController != null) {
            selectedController.onSetVolume(volume);
        }
    }

    void requestUpdateVolume(RouteInfo route, int delta) {
        if (route == defaultRoute) {
            requestSetVolume(route, route.getVolume() + delta);
        } else if (route == selectedRoute && selectedController != null && delta != 0) {
            selectedController.onUpdateVolume(delta);
        }
    }

    void sendControlRequest(RouteInfo route, Intent intent, ControlRequestCallback callback) {
        if (route == selectedRoute && selectedController != null
                && selectedController.onControlRequest(intent, callback)) {
            return;
        }
        if (callback != null) {
            callback.onError(null, null);
        }
    }

    private static final class CallbackRecord {
        final Callback callback;
        MediaRouteSelector selector = MediaRouteSelector.EMPTY;
        int flags;

        CallbackRecord(Callback callback) {
            this.callback = callback;
        }
    }

    public static class RouteInfo {
        public static final int PLAYBACK_TYPE_LOCAL = 0;
        public static final int PLAYBACK_TYPE_REMOTE = 1;
        public static final int PLAYBACK_VOLUME_FIXED = 0;
        public static final int PLAYBACK_VOLUME_VARIABLE = 1;

        static final int CHANGE_GENERAL = 1;
        static final int CHANGE_VOLUME = 2;

        private final MediaRouter router;
        final ProviderInfo provider;
        final String descriptorId;
        private final String uniqueId;
        MediaRouteDescriptor descriptor;

        RouteInfo(MediaRouter router, ProviderInfo provider, String descriptorId, String uniqueId) {
            this.router = router;
            this.provider = provider;
            this.descriptorId = descriptorId;
            this.uniqueId = uniqueId;
        }

        int update(MediaRouteDescriptor newDescriptor) {
            MediaRouteDescriptor old = descriptor;
            descriptor = newDescriptor;
            int change = 0;
            if (old.getVolume() != newDescriptor.getVolume()) {
                change |= CHANGE_VOLUME;
            }
            if (!equal(old.getName(), newDescriptor.getName())
                    || !equal(old.getDescription(), newDescriptor.getDescription())
                    || old.isEnabled() != newDescriptor.isEnabled()
                    || old.getPlaybackType() != newDescriptor.getPlaybackType()
                    || old.getVolumeHandling() != newDescriptor.getVolumeHandling()
                    || old.getVolumeMax() != newDescriptor.getVolumeMax()
                    || !old.getControlFilters().equals(newDescriptor.getControlFilters())
                    || !equal(old.getExtras().toString(), newDescriptor.getExtras().toString())) {
                change |= CHANGE_GENERAL;
            }
            return change;
        }

        private static boolean equal(Object a, Object b) {
            return a == null ? b == null : a.equals(b);
        }

        public ProviderInfo getProvider() {
            return provider;
        }

        public String getId() {
            return uniqueId;
        }

        public String getName() {
            return descriptor.getName();
        }

        public String getDescription() {
            return descriptor.getDescription();
        }

        public boolean isEnabled() {
            return descriptor.isEnabled();
        }

        public boolean isDefault() {
            return this == router.defaultRoute;
        }

        public boolean isSelected() {
            return this == router.selectedRoute;
        }

        public List<IntentFilter> getControlFilters() {
            return descriptor.getControlFilters();
        }

        public boolean matchesSelector(MediaRouteSelector selector) {
            if (selector == null) {
                throw new IllegalArgumentException("selector must not be null");
            }
            return selector.matchControlFilters(descriptor.getControlFilters());
        }

        public boolean supportsControlCategory(String category) {
            if (category == null) {
                throw new IllegalArgumentException("category must not be null");
            }
            for (IntentFilter filter : descriptor.getControlFilters()) {
                if (filter.hasCategory(category)) {
                    return true;
                }
            }
            return false;
        }

        public int getPlaybackType() {
            return descriptor.getPlaybackType();
        }

        public int getVolumeHandling() {
            return descriptor.getVolumeHandling();
        }

        /**
         * Reads the music stream volume straight from AudioManager, and this stub never tells
         * callbacks when that volume changes; in the library the system provider reports such
         * changes, which reach callbacks as onRouteVolumeChanged.
         */
        public int getVolume() {
            if (isDefault()) {
                AudioManager audioManager = router.getAudioManager();
                return audioManager == null ? 0 : audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            }
            return descriptor.getVolume();
        }

        public int getVolumeMax() {
            if (isDefault()) {
                AudioManager audioManager = router.getAudioManager();
                return audioManager == null ? 0 : audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            }
            return descriptor.getVolumeMax();
        }

        public Bundle getExtras() {
            return descriptor.getExtras();
        }

        public void select() {
            router.selectRoute(this);
        }

        public void requestSetVolume(int volume) {
            router.requestSetVolume(this, volume);
        }

        public void requestUpdateVolume(int delta) {
            router.requestUpdateVolume(this, delta);
        }

        /** Only the selected route takes requests; otherwise the callback gets onError. */
        public void sendControlRequest(Intent intent, ControlRequestCallback callback) {
            if (intent == null) {
                throw new IllegalArgumentException("intent must not be null");
            }
            router.sendControlRequest(this, intent, callback);
        }

        @Override
        public String toString() {
            return "RouteInfo{ uniqueId=" + uniqueId + ", name=" + getName() + ", selected=" + isSelected() + " }";
        }
    }

    public static final class ProviderInfo {
        final MediaRouteProvider provider;
        final ArrayList<RouteInfo> routes = new ArrayList<RouteInfo>();
        MediaRouteProviderDescriptor descriptor;

        ProviderInfo(MediaRouteProvider provider) {
            this.provider = provider;
        }

        public MediaRouteProvider getProviderInstance() {
            return provider;
        }

        public String getPackageName() {
            return provider.getContext().getPackageName();
        }

        public List<RouteInfo> getRoutes() {
            return Collections.unmodifiableList(new ArrayList<RouteInfo>(routes));
        }

        @Override
        public String toString() {
            return "ProviderInfo{ " + provider.getClass().getName() + " }";
        }
    }

    public static abstract class Callback {
        public void onRouteSelected(MediaRouter router, RouteInfo route) {
        }

        public void onRouteUnselected(MediaRouter router, RouteInfo route) {
        }

        public void onRouteAdded(MediaRouter router, RouteInfo route) {
        }

        public void onRouteRemoved(MediaRouter router, RouteInfo route) {
        }

        public void onRouteChanged(MediaRouter router, RouteInfo route) {
        }

        public void onRouteVolumeChanged(MediaRouter router, RouteInfo route) {
        }

        public void onProviderAdded(MediaRouter router, ProviderInfo provider) {
        }

        public void onProviderRemoved(MediaRouter router, ProviderInfo provider) {
        }

        public void onProviderChanged(MediaRouter router, ProviderInfo provider) {
        }
    }

    public static abstract class ControlRequestCallback {
        public void onResult(Bundle data) {
        }

        public void onError(String error, Bundle data) {
        }
    }
}
