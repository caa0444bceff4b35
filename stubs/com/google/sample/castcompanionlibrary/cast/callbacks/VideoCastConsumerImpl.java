/*
 * Stand-in for the cast companion library (CCL 1.x) class
 * com.google.sample.castcompanionlibrary.cast.callbacks.VideoCastConsumerImpl: an IVideoCastConsumer
 * whose callbacks all do nothing. This is a stand-in, not the real library.
 */
package com.google.sample.castcompanionlibrary.cast.callbacks;

import com.google.android.gms.cast.ApplicationMetadata;

public class VideoCastConsumerImpl extends com.google.sample.castcompanionlibrary.cast.a.d implements IVideoCastConsumer {

    @Override
    public void onApplicationConnected(ApplicationMetadata appMetadata, String sessionId, boolean wasLaunched) {
    }

    @Override
    public void onApplicationDisconnected(int errorCode) {
    }

    @Override
    public void onRemoteMediaPlayerMetadataUpdated() {
    }

    @Override
    public void onRemoteMediaPlayerStatusUpdated() {
    }

    @Override
    public void onVolumeChanged(double value, boolean isMute) {
    }

    @Override
    public void onDataMessageReceived(String message) {
    }
}
