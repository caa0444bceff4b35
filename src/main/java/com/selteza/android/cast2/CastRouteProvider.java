/*
 * Publishes one media route per renderer that DeviceManager reports, and lets the media router
 * change volume on those routes through a per-route controller. Renderer events post AddRouteTask
 * or RemoveRouteTask to the provider's handler, and volume changes post UpdateRouteTask, so the
 * descriptor is rebuilt there one task at a time. The volume and maxVolume fields are shared by
 * every controller and read when a route is built, so one pair of values serves all routes. Volume
 * requests and device availability are forwarded to the RendererListener set by setListener.
 */
package com.selteza.android.cast2;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;

import com.selteza.android.logging.Logger;
import com.selteza.android.mediaplayer.R;
import com.selteza.android.rmms.device.DeviceManager;
import com.selteza.android.rmms.device.Identifiable;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;

public class CastRouteProvider
        extends android.support.v7.media.MediaRouteProvider
        implements com.selteza.android.rmms.device.RendererListener {
    /**
     * Every route advertises this single filter, so only route selectors asking for this category
     * match these routes. UpdateRouteTask reuses the filter so that rebuilt routes keep matching.
     */
    static final ArrayList<IntentFilter> controlFilters;

    private RendererListener listener;
    /**
     * Current and maximum volume written into every route built here. The controller changes them,
     * including through setVolumeAndMax.
     */
    int volume = 0;
    int maxVolume = 100;

    private DeviceManager deviceManager;

    static {
        IntentFilter mediaRouteControl = new IntentFilter();
        mediaRouteControl.addCategory("com.selteza.android.chromecast.CATEGORY_DLNA_RENDERER_ROUTE");

        controlFilters = new ArrayList<IntentFilter>();
        controlFilters.add(mediaRouteControl);
    }

    public CastRouteProvider(Context context) {
        super(context);
        this.listener = null;
        // Because the provider registers in the constructor, renderer events can arrive as soon as
        // it exists.
        this.deviceManager = DeviceManager.getInstance(false);
        this.deviceManager.setDeviceListener(this);
    }

    /**
     * The route is rebuilt later on the handler thread, so it takes whatever volume values are
     * current when the task runs.
     */
    private void updateRoute(String deviceId) {
        final Resources resources = getContext().getResources();
        getHandler().post(new UpdateRouteTask(this, deviceId, resources));
    }

    /**
     * The route id is the renderer's getHashedIdentifier() value, which RemoveRouteTask and
     * UpdateRouteTask later match on.
     */
    private void publishRoute(Identifiable identifiable) {
        android.support.v7.media.MediaRouteDescriptor route = null;
        final Resources resources = getContext().getResources();

        // If the hashed id cannot be computed, the exception is printed and no route is posted.
        try {
            route = new android.support.v7.media.MediaRouteDescriptor.Builder(identifiable.getHashedIdentifier(),
                    identifiable.toString())
                    .setDescription(resources.getString(R.string.media_route_dlna_string))
                    .addControlFilters(controlFilters)
                    .setPlaybackType(1)
                    .setVolumeHandling(1)
                    .setVolume(this.volume)
                    .setVolumeMax(this.maxVolume)
                    .build();

            getHandler().post(new AddRouteTask(this, route));
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    @Override
    public android.support.v7.media.MediaRouteProvider.RouteController onCreateRouteController(String routeId) {
        Logger.logDebug("onCreateRouteController " + routeId);
        return new CastRouteController(routeId);
    }

    /**
     * The media router creates one controller per route id. The selected flag gates volume
     * changes, so only a selected route passes them on.
     */
    private final class CastRouteController extends android.support.v7.media.MediaRouteProvider.RouteController implements RouteControlCallback {
        private final String routeId;
        private boolean selected = false;

        public CastRouteController(String routeId) {
            this.routeId = routeId;
        }

        @Override
        public void onRelease() {
        }

        @Override
        public void onSetVolume(int volume) {

            // Without a listener, or before onSelect, the request is dropped and the route keeps
            // its old volume.
            if (listener != null && selected) {
                listener.onSetVolume(volume);
                CastRouteProvider.this.volume = volume;
                updateRoute(this.routeId);
            }
        }

        @Override
        public void setVolumeAndMax(int currentVolume, int maxVolume) {
            // The listener calls this after onDeviceAvailable to load the renderer's actual range.
            // It is ignored while the route is not selected.
            if (selected) {
                CastRouteProvider.this.volume = currentVolume;
                CastRouteProvider.this.maxVolume = maxVolume;
                updateRoute(this.routeId);
            }
        }

        @Override
        public boolean onControlRequest(Intent intent, android.support.v7.media.MediaRouter.ControlRequestCallback callback) {
            // Any control request, whatever its intent, announces the device to the listener with
            // this controller as the volume callback. True is then returned without the media
            // router callback being called.
            if (listener != null) {
                listener.onDeviceAvailable(this.routeId, this);
            }

            return true;
        }

        @Override
        public void onSelect() {
            selected = true;
        }

        @Override
        public void onUpdateVolume(int delta) {
            // Scale the step to the volume range and keep the result within [0, maxVolume]
            if (listener != null && selected) {

                // Steps scale only when the range is above 20, by integer division: maxVolume 100
                // gives a multiplier of 5, maxVolume 50 gives 2, and maxVolume 20 leaves steps
                // unscaled.
                if (maxVolume > 20) {
                    int mul = maxVolume / 20;
                    delta = delta * mul;
                }

                // Clamping changes the delta itself, so the listener and the stored volume get the
                // same value. For example, volume 98 with max 100 and delta 1 scales to 5 and is
                // cut to 2, giving 100; volume 3 with delta -5 becomes -3, giving 0.
                if ((volume + delta) > maxVolume) {
                    delta = maxVolume - volume;
                } else if ((volume + delta) < 0) {
                    delta = -volume;
                }

                listener.onUpdateVolume(delta);
                CastRouteProvider.this.volume = CastRouteProvider.this.volume + delta;
                updateRoute(this.routeId);
            }
        }

        @Override
        public void onUnselect() {
            selected = false;
        }
    }

    public void setListener(RendererListener listener) {
        this.listener = listener;
    }

    @Override
    public void onRendererAdded(Identifiable identifiable) {
        Logger.logDebug("Renderer addedd " + identifiable);
        publishRoute(identifiable);
    }

    @Override
    public void onDiscoveryRequestChanged(android.support.v7.media.MediaRouteDiscoveryRequest request) {
        super.onDiscoveryRequestChanged(request);
        Logger.logDebug("onDiscoveryReuqestChanged " + request);
    }

    @Override
    public void onRendererRemoved(Identifiable identifiable) {
        Logger.logDebug("Renderer removed " + identifiable);
        // If hashing throws, the removal task is still posted, with deviceId left empty.
        String deviceId = "";
        try {
            deviceId = identifiable.getHashedIdentifier();
        } catch (NoSuchAlgorithmException e) {
        } catch (UnsupportedEncodingException e) {
        }
        getHandler().post(new RemoveRouteTask(this, deviceId));
    }

    @Override
    public void onRendererChanged(Identifiable identifiable) {
        Logger.logDebug("Renderer updated " + identifiable);
        // A changed renderer goes through the same publish path as a new one, so AddRouteTask
        // appends a route built with the current name and volume.
        publishRoute(identifiable);
    }
}
