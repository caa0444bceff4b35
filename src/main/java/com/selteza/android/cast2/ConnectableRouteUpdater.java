/*
 * Refreshes one route in a ConnectRouteProvider's descriptor with a device's current id and IP
 * address. The route is found by the device id stored in its extras, not by route id. It is
 * rebuilt with the same id, name and description, the provider's control filters and volume
 * values, and fresh extras. Nothing is published when there is no descriptor, no device or no
 * matching route.
 */
package com.selteza.android.cast2;

import android.os.Bundle;

import com.connectsdk.device.ConnectableDevice;

import java.util.List;

class ConnectableRouteUpdater implements Runnable {
    final ConnectRouteProvider provider;
    final ConnectableDevice device;
    final String deviceId;

    ConnectableRouteUpdater(ConnectRouteProvider provider, ConnectableDevice device, String deviceId) {
        this.provider = provider;
        this.device = device;
        this.deviceId = deviceId;
    }


    @Override
    public void run() {
        android.support.v7.media.MediaRouteProviderDescriptor.Builder descriptorBuilder
                = new android.support.v7.media.MediaRouteProviderDescriptor.Builder();

        android.support.v7.media.MediaRouteProviderDescriptor existingDescriptor = provider.getDescriptor();
        if (existingDescriptor == null || device == null) {
            return;
        }


        List<android.support.v7.media.MediaRouteDescriptor> aRoutes = existingDescriptor.getRoutes();

        android.support.v7.media.MediaRouteDescriptor route = null;
        for (android.support.v7.media.MediaRouteDescriptor aRoute : aRoutes) {
            String id = aRoute.getExtras().getString("CONNECTABLE_DEVICE_ID");
            // deviceId is the id the route was stored under, and it may differ from
            // device.getId(). The new extras take the device's current id, so later lookups must
            // use that one.
            if (deviceId.equals(id)) {
                route = aRoute;
                break;
            }
        }

        if (route == null) {
            return;
        }
        aRoutes.remove(route);

        Bundle newExtras = new Bundle();
        newExtras.putString("CONNECTABLE_DEVICE_ID", device.getId());
        newExtras.putString("CONNECTABLE_DEVICE_IP", device.getIpAddress());

        android.support.v7.media.MediaRouteDescriptor newRoute = new android.support.v7.media.MediaRouteDescriptor.Builder(route.getId(), route.getName())
                .setDescription(route.getDescription())
                .addControlFilters(provider.controlFilters)
                .setPlaybackType(1)
                .setVolumeHandling(1)
                .setVolume(provider.volume)
                .setVolumeMax(provider.maxVolume)
                .setExtras(newExtras)
                .build();

        // The refreshed route goes first and the remaining routes follow, so route order changes
        // on each update.
        descriptorBuilder.addRoute(newRoute);
        descriptorBuilder.addRoutes(aRoutes);

        android.support.v7.media.MediaRouteProviderDescriptor descriptor = descriptorBuilder.build();
        provider.setDescriptor(descriptor);
    }

}
