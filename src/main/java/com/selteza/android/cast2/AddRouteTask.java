/*
 * Appends one route to the provider's published descriptor and keeps the routes already there.
 * CastRouteProvider posts this task to its handler, so descriptor rebuilds run one at a time on
 * that thread.
 */
package com.selteza.android.cast2;

class AddRouteTask implements Runnable {
    final CastRouteProvider provider;
    final android.support.v7.media.MediaRouteDescriptor route;

    AddRouteTask(CastRouteProvider provider, android.support.v7.media.MediaRouteDescriptor route) {
        this.provider = provider;
        this.route = route;
    }

    @Override
    public void run() {
        android.support.v7.media.MediaRouteProviderDescriptor.Builder descriptorBuilder
                = new android.support.v7.media.MediaRouteProviderDescriptor.Builder();

        android.support.v7.media.MediaRouteProviderDescriptor existingDescriptor = provider.getDescriptor();

        // On the first publish there is no descriptor yet, so the new descriptor holds only this
        // route.
        if (existingDescriptor != null) {
            descriptorBuilder.addRoutes(existingDescriptor.getRoutes());
        }

        descriptorBuilder.addRoute(route);

        android.support.v7.media.MediaRouteProviderDescriptor updatedDescriptor = descriptorBuilder.build();
        // Setting a new descriptor replaces the whole route set that the media router sees.
        provider.setDescriptor(updatedDescriptor);
    }
}
