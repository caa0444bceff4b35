/*
 * Stand-in for the cast companion library (CCL 1.x) interface
 * com.google.sample.castcompanionlibrary.cast.callbacks.IVideoCastConsumer: what a VideoCastManager
 * tells its consumers, on the main looper. This is a stand-in, not the real library.
 */
package com.google.sample.castcompanionlibrary.cast.callbacks;

import android.support.v7.media.MediaRouter;

import com.google.android.gms.cast.ApplicationMetadata;

public interface IVideoCastConsumer {

    void onConnected();

    void onDisconnected();

    void onCastAvailabilityChanged(boolean castPresent);

    void onCastDeviceDetected(MediaRouter.RouteInfo info);

    /** The receiver application runs; data messages can be sent from now on. */
    void onApplicationConnected(ApplicationMetadata appMetadata, String sessionId, boolean wasLaunched);

    void onApplicationDisconnected(int errorCode);

    void onRemoteMediaPlayerMetadataUpdated();

    void onRemoteMediaPlayerStatusUpdated();

    /** Volume 0.0 .. 1.0. */
    void onVolumeChanged(double value, boolean isMute);

    /** A message from the receiver on the manager's data namespace. */
    void onDataMessageReceived(String message);
}
