/*
 * Receives events from CastRouteProvider's route controllers: a route's device becoming available,
 * with a callback for reporting its volume range, and requests to set or step the volume.
 */
package com.selteza.android.cast2;

import com.selteza.android.structure.MediaRenderer;

public interface RendererListener {

    public void onDeviceAvailable(String deviceId, RouteControlCallback callback);

    public void onMediaRendererSelected(MediaRenderer mMediaRenderer);

    public void onSetVolume(int volume);

    public void onUpdateVolume(int delta);
}
