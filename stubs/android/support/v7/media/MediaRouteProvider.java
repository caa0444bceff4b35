/*
 * Stand-in for the mediarouter-v7 class android.support.v7.media.MediaRouteProvider (with Callback and
 * RouteController): a source of media routes in this process. A provider publishes its routes with
 * setDescriptor; the media router it was added to (MediaRouter.addProvider) hears of the change on the
 * main looper, and asks the provider for a RouteController when one of its routes is selected.
 * This is a stand-in, not the real library.
 */
package android.support.v7.media;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

public abstract class MediaRouteProvider {
    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Callback callback;
    private MediaRouteDiscoveryRequest discoveryRequest;
    private MediaRouteProviderDescriptor descriptor;

    public MediaRouteProvider(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("context must not be null");
        }
        this.context = context;
    }

    public final Context getContext() {
        return context;
    }

    /** A handler on the main looper. */
    public final Handler getHandler() {
        return handler;
    }

    public final void setCallback(Callback callback) {
        this.callback = callback;
    }

    public final MediaRouteDiscoveryRequest getDiscoveryRequest() {
        return discoveryRequest;
    }

    /** Stores the request and calls onDiscoveryRequestChanged on the main looper when it changed. */
    public final void setDiscoveryRequest(MediaRouteDiscoveryRequest request) {
        if (request == null ? discoveryRequest == null : request.equals(discoveryRequest)) {
            return;
        }
        discoveryRequest = request;
        handler.post(new Runnable() {
            @Override
            public void run() {
                onDiscoveryRequestChanged(discoveryRequest);
            }
        });
    }

    public void onDiscoveryRequestChanged(MediaRouteDiscoveryRequest request) {
    }

    public final MediaRouteProviderDescriptor getDescriptor() {
        return descriptor;
    }

    /** Publishes the routes; the callback hears of it on the main looper. */
    public final void setDescriptor(MediaRouteProviderDescriptor newDescriptor) {
        if (descriptor == newDescriptor) {
            return;
        }
        descriptor = newDescriptor;
        handler.post(new Runnable() {
            @Override
            public void run() {
                Callback current = callback;
                if (current != null) {
                    current.onDescriptorChanged(MediaRouteProvider.this, descriptor);
                }
            }
        });
    }

    /** Null when the route cannot be controlled. */
    public RouteController onCreateRouteController(String routeId) {
        return null;
    }

    public static abstract class Callback {
        public void onDescriptorChanged(MediaRouteProvider provider, MediaRouteProviderDescriptor descriptor) {
        }
    }

    public static abstract class RouteController {
        public void onRelease() {
        }

        public void onSelect() {
        }

        public void onUnselect() {
        }

        public void onSetVolume(int volume) {
        }

        public void onUpdateVolume(int delta) {
        }

        /** True when the request was handled (the controller then answers the callback itself). */
        public boolean onControlRequest(Intent intent, MediaRouter.ControlRequestCallback callback) {
            return false;
        }
    }
}
