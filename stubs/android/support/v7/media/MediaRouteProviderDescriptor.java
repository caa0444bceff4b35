/*
 * Stand-in for the mediarouter-v7 class android.support.v7.media.MediaRouteProviderDescriptor and its
 * Builder: the list of routes a provider publishes. This is a stand-in, not the real library.
 */
package android.support.v7.media;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Holds the routes in a plain list and has no Bundle form; the library's class also has asBundle
 * and fromBundle, which this stub lacks.
 */
public final class MediaRouteProviderDescriptor {
    private final ArrayList<MediaRouteDescriptor> routes;

    MediaRouteProviderDescriptor(List<MediaRouteDescriptor> routes) {
        this.routes = new ArrayList<MediaRouteDescriptor>(routes);
    }

    /** A new list on each call, so callers may change it. */
    public List<MediaRouteDescriptor> getRoutes() {
        return new ArrayList<MediaRouteDescriptor>(routes);
    }

    public boolean isValid() {
        for (MediaRouteDescriptor route : routes) {
            if (route == null || !route.isValid()) {
                return false;
            }
        }
        return true;
    }

    @Override
    public String toString() {
        return "MediaRouteProviderDescriptor{ routes=" + routes + " }";
    }

    public static final class Builder {
        private final ArrayList<MediaRouteDescriptor> routes = new ArrayList<MediaRouteDescriptor>();

        public Builder() {
        }

        public Builder(MediaRouteProviderDescriptor descriptor) {
            if (descriptor == null) {
                throw new IllegalArgumentException("descriptor must not be null");
            }
            routes.addAll(descriptor.routes);
        }

        public Builder addRoute(MediaRouteDescriptor route) {
            if (route == null) {
                throw new IllegalArgumentException("route must not be null");
            }
            if (routes.contains(route)) {
                throw new IllegalArgumentException("route descriptor already added");
            }
            routes.add(route);
            return this;
        }

        public Builder addRoutes(Collection<MediaRouteDescriptor> newRoutes) {
            if (newRoutes == null) {
                throw new IllegalArgumentException("routes must not be null");
            }
            for (MediaRouteDescriptor route : newRoutes) {
                addRoute(route);
            }
            return this;
        }

        public MediaRouteProviderDescriptor build() {
            return new MediaRouteProviderDescriptor(routes);
        }
    }
}
