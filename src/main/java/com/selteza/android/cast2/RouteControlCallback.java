/*
 * Lets a listener push a renderer's current volume and maximum back into the route controller that
 * announced it.
 */
package com.selteza.android.cast2;

public interface RouteControlCallback {
    public void setVolumeAndMax(final int currentVolume, final int maxVolume);
}
