/*
 * Removes the route whose id equals routeId from CastRouteProvider's descriptor and republishes
 * the rest. It runs on the provider's handler after a renderer is removed.
 */
package com.selteza.android.cast2;

import java.util.List;

class RemoveRouteTask implements Runnable {
    final CastRouteProvider provider;
    final String routeId;

    RemoveRouteTask(CastRouteProvider provider, String routeId) {
        this.provider = provider;
        this.routeId = routeId;
    }

    @Override
    public void run() {
        android.support.v7.media.MediaRouteProviderDescriptor.Builder descriptorBuilder
                = new android.support.v7.media.MediaRouteProviderDescriptor.Builder();

        android.support.v7.media.MediaRouteProviderDescriptor existingDescriptor = provider.getDescriptor();

        // With nothing published yet there is nothing to remove, so no descriptor is set.
        if (existingDescriptor == null) {
            return;
        }

        List<android.support.v7.media.MediaRouteDescriptor> aRoutes = existingDescriptor.getRoutes();

        android.support.v7.media.MediaRouteDescriptor route = null;
        for (android.support.v7.media.MediaRouteDescriptor aRoute : aRoutes) {
            String id = aRoute.getId();
            if (routeId.equals(id)) {
                route = aRoute;
                break;
            }
        }

        // An id that matches no route still republishes the same routes, which leaves the route
        // set as it was.
        if (route != null) {
            aRoutes.remove(route);
        }

        descriptorBuilder.addRoutes(aRoutes);

        android.support.v7.media.MediaRouteProviderDescriptor descriptor = descriptorBuilder.build();
        provider.setDescriptor(descriptor);
    }

}
