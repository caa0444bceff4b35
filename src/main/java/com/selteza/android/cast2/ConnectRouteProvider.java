/*
 * Keeps a map of Connect SDK devices by id and mirrors it in the provider's route descriptor.
 * Adding and removing devices rebuild that descriptor on the provider's handler. The media router
 * asks for one controller per route id. Each controller forwards control requests and volume
 * changes to the backend and updates the volume and maxVolume fields, which every route of this
 * provider shares.
 */
package com.selteza.android.cast2;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.connectsdk.device.ConnectableDevice;
import com.selteza.android.logging.Logger;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Publishes one media route per Connect SDK device. The route id is the device id; its extras carry
 * the device id and IP. Volume requests of the selected route go to the PlaybackBackend.
 */
public class ConnectRouteProvider extends android.support.v7.media.MediaRouteProvider {
    /**
     * CastManager matches routes against this category to tell Connect routes apart from DLNA and
     * cast routes.
     */
    public static final String CATEGORY_CONNECT_ROUTE = "com.selteza.android.chromecast.CATEGORY_CONNECT_ROUTE";

    /**
     * Every route published here carries only this filter, so supportsControlCategory with the
     * Connect category is true for each of them.
     */
    static final ArrayList<IntentFilter> controlFilters;

    private final ConcurrentHashMap<String, ConnectableDevice> devices = new ConcurrentHashMap<String, ConnectableDevice>();
    private PlaybackBackend backend;
    /**
     * One volume and range cover all of this provider's routes; a new route starts with the
     * current values, and onUpdateVolume keeps volume between 0 and maxVolume.
     */
    int volume = 0;
    int maxVolume = 100;

    static {
        IntentFilter mediaRouteControl = new IntentFilter();
        mediaRouteControl.addCategory(CATEGORY_CONNECT_ROUTE);

        controlFilters = new ArrayList<IntentFilter>();
        controlFilters.add(mediaRouteControl);
    }

    public ConnectRouteProvider(Context context) {
        super(context);
    }

    public void setBackend(PlaybackBackend backend) {
        this.backend = backend;
    }

    public ConnectableDevice getDevice(String routeId) {
        return devices.get(routeId);
    }

    /** Publishes a route for the device, or refreshes it when the device is known already. */
    public void addDevice(final ConnectableDevice device) {
        // put returns the earlier device for the same id, so a duplicate replaces the map entry
        // and reposts that route instead of adding a second one.
        if (devices.put(device.getId(), device) != null) {
            getHandler().post(new ConnectableRouteUpdater(this, device, device.getId()));
            return;
        }
        Bundle extras = new Bundle();
        extras.putString("CONNECTABLE_DEVICE_ID", device.getId());
        extras.putString("CONNECTABLE_DEVICE_IP", device.getIpAddress());
        final android.support.v7.media.MediaRouteDescriptor route = new android.support.v7.media.MediaRouteDescriptor.Builder(
                device.getId(), device.getFriendlyName())
                .setDescription(device.getModelName())
                .addControlFilters(controlFilters)
                .setPlaybackType(1)
                .setVolumeHandling(1)
                .setVolume(volume)
                .setVolumeMax(maxVolume)
                .setExtras(extras)
                .build();
        // The descriptor is read and rebuilt on the handler, so posted adds and removes run one
        // after another and keep each other's routes; a null descriptor means this is the first
        // route.
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                android.support.v7.media.MediaRouteProviderDescriptor.Builder builder
                        = new android.support.v7.media.MediaRouteProviderDescriptor.Builder();
                if (getDescriptor() != null) {
                    builder.addRoutes(getDescriptor().getRoutes());
                }
                builder.addRoute(route);
                setDescriptor(builder.build());
            }
        });
    }

    public void removeDevice(ConnectableDevice device) {
        devices.remove(device.getId());
        final String routeId = device.getId();
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                // With nothing published yet there is no route to drop.
                if (getDescriptor() == null) {
                    return;
                }
                android.support.v7.media.MediaRouteProviderDescriptor.Builder builder
                        = new android.support.v7.media.MediaRouteProviderDescriptor.Builder();
                for (android.support.v7.media.MediaRouteDescriptor route : getDescriptor().getRoutes()) {
                    if (!routeId.equals(route.getId())) {
                        builder.addRoute(route);
                    }
                }
                setDescriptor(builder.build());
            }
        });
    }

    @Override
    public android.support.v7.media.MediaRouteProvider.RouteController onCreateRouteController(String routeId) {
        Logger.logDebug("onCreateRouteController " + routeId);
        // Each call makes a fresh controller, so the selected flag belongs to that controller
        // alone.
        return new ConnectRouteController(routeId);
    }

    private final class ConnectRouteController extends android.support.v7.media.MediaRouteProvider.RouteController
            implements VolumeRangeListener {
        private final String routeId;
        private boolean selected = false;

        ConnectRouteController(String routeId) {
            this.routeId = routeId;
        }

        @Override
        public void onSelect() {
            selected = true;
        }

        @Override
        public void onUnselect() {
            selected = false;
        }

        @Override
        public boolean onControlRequest(Intent intent, android.support.v7.media.MediaRouter.ControlRequestCallback callback) {
            // Any request, whatever its intent, hands this controller to the backend as its volume
            // listener; true is returned even when no backend is set.
            if (backend != null) {
                backend.onDeviceAvailable(routeId, this);
            }
            return true;
        }

        @Override
        public void onSetVolume(int volume) {
            // Requests for a route that is not selected change nothing.
            if (backend != null && selected) {
                backend.onSetVolume(volume);
                ConnectRouteProvider.this.volume = volume;
                update();
            }
        }

        @Override
        public void onUpdateVolume(int delta) {
            if (backend != null && selected) {
                // The delta is clamped to the range: volume 95 with delta +10 and max 100 sends +5
                // and ends at 100; volume 3 with delta -5 sends -3 and ends at 0.
                if ((volume + delta) > maxVolume) {
                    delta = maxVolume - volume;
                } else if ((volume + delta) < 0) {
                    delta = -volume;
                }
                backend.onUpdateVolume(delta);
                ConnectRouteProvider.this.volume = volume + delta;
                update();
            }
        }

        @Override
        public void setVolumeAndMax(int currentVolume, int maxVolume) {
            // The backend reports the device's real volume and range here; the values are kept
            // only while this route is selected.
            if (selected) {
                ConnectRouteProvider.this.volume = currentVolume;
                ConnectRouteProvider.this.maxVolume = maxVolume;
                update();
            }
        }

        private void update() {
            // A device removed in the meantime gets no route refresh.
            ConnectableDevice device = devices.get(routeId);
            if (device != null) {
                getHandler().post(new ConnectableRouteUpdater(ConnectRouteProvider.this, device, routeId));
            }
        }
    }
}
