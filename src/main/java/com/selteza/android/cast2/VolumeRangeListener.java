/*
 * Declares one method for reporting a current volume together with its maximum, with the same
 * signature as RouteControlCallback.
 */
package com.selteza.android.cast2;

public interface VolumeRangeListener {
    public void setVolumeAndMax(int currentVolume, int maxVolume);
}
