/*
 * Rebuilds one route of CastRouteProvider's descriptor so it carries the provider's current volume
 * and maximum. updateRoute posts it after each volume change. The route is matched by id and
 * rebuilt with the same id and name, the DLNA description from resources and the shared control
 * filters. It is then published ahead of the other routes. Nothing changes when no descriptor
 * exists or no route has the id.
 */
package com.selteza.android.cast2;

import android.content.res.Resources;

import com.selteza.android.mediaplayer.R;

import java.util.List;

class UpdateRouteTask implements Runnable {
    final CastRouteProvider provider;
    final String routeId;
    final Resources resources;

    UpdateRouteTask(final CastRouteProvider provider, final String routeId, final Resources resources) {
        this.provider = provider;
        this.routeId = routeId;
        this.resources = resources;
    }

    @Override
    public void run() {
        android.support.v7.media.MediaRouteProviderDescriptor.Builder descriptorBuilder = new android.support.v7.media.MediaRouteProviderDescriptor.Builder();
        android.support.v7.media.MediaRouteProviderDescriptor existingDescriptor = provider.getDescriptor();
        // Volume is read when the task runs, not when it was posted, so several quick changes all
        // publish the latest value.
        if (existingDescriptor != null) {
            List<android.support.v7.media.MediaRouteDescriptor> aRoutes = existingDescriptor.getRoutes();

            android.support.v7.media.MediaRouteDescriptor route = null;
            for (android.support.v7.media.MediaRouteDescriptor aRoute : aRoutes) {
                String aRouteId = aRoute.getId();
                if (routeId.equals(aRouteId)) {
                    route = aRoute;
                    break;
                }
            }

            if (route == null)
                return;
            aRoutes.remove(route);

            android.support.v7.media.MediaRouteDescriptor newRoute = new android.support.v7.media.MediaRouteDescriptor.Builder(route.getId(), route.getName())
                    .setDescription(resources.getString(R.string.media_route_dlna_string))
                    .addControlFilters(provider.controlFilters)
                    .setPlaybackType(1)
                    .setVolumeHandling(1)
                    .setVolume(provider.volume)
                    .setVolumeMax(provider.maxVolume)
                    .build();

            // Putting the rebuilt route first changes the order of routes in the descriptor.
            descriptorBuilder.addRoute(newRoute);
            descriptorBuilder.addRoutes(aRoutes);

            android.support.v7.media.MediaRouteProviderDescriptor descriptor = descriptorBuilder.build();
            provider.setDescriptor(descriptor);
        }
    }
}
