/*
 * Stand-in for the cast companion library (CCL 1.x) class
 * com.google.sample.castcompanionlibrary.cast.VideoCastManager: the cast manager for media. The
 * obfuscated method names the code calls are kept (L play, N pause, M stop, j seek in ms, F volume,
 * b(double) set volume). There is no receiver: while a receiver application session runs (see cast.h)
 * the manager keeps a RemoteMediaPlayer holding the state a receiver would report, changes it on each
 * command and tells its IVideoCastConsumers on the main looper. The app subclasses it with its own
 * factory. This is a stand-in, not the real library.
 */
package com.google.sample.castcompanionlibrary.cast;

import android.content.Context;
import android.support.v7.media.MediaRouter;

import com.google.android.gms.cast.ApplicationMetadata;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.RemoteMediaPlayer;
import com.google.sample.castcompanionlibrary.cast.b.a_2;
import com.google.sample.castcompanionlibrary.cast.b.b;
import com.google.sample.castcompanionlibrary.cast.b.d;
import com.google.sample.castcompanionlibrary.cast.callbacks.IVideoCastConsumer;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Each command here acts on the RemoteMediaPlayer made in onApplicationStarted and, right away,
 * posts the consumer callbacks to the main looper, whereas the real CCL VideoCastManager sends
 * commands to a receiver and reports status, metadata and volume only when the receiver answers.
 * Status, metadata and data-message callbacks are dropped if the session has ended by the time the
 * posted task runs. Connection callbacks reach these consumers after the base consumers' posts
 * from h.
 */
public class VideoCastManager extends h {
    private final CopyOnWriteArrayList<IVideoCastConsumer> videoConsumers = new CopyOnWriteArrayList<IVideoCastConsumer>();
    private volatile RemoteMediaPlayer remoteMediaPlayer;

    protected VideoCastManager(Context context, String applicationId, String dataNamespace) {
        super(context, applicationId, dataNamespace);
    }

    public void addVideoCastConsumer(IVideoCastConsumer consumer) {
        if (consumer != null) {
            videoConsumers.addIfAbsent(consumer);
        }
    }

    public void removeVideoCastConsumer(IVideoCastConsumer consumer) {
        videoConsumers.remove(consumer);
    }

    /** Null while no receiver application session runs. */
    public RemoteMediaPlayer getRemoteMediaPlayer() {
        return isApplicationConnected() ? remoteMediaPlayer : null;
    }

    /** Loads the media on the receiver; position in ms. */
    public void loadMedia(MediaInfo media, boolean autoPlay, int position) throws d, b {
        checkApplicationConnected();
        if (media == null) {
            throw new IllegalArgumentException("media must not be null");
        }
        log("load " + media.getContentId() + " autoPlay=" + autoPlay + " position=" + position);
        remoteMediaPlayer.load(media, autoPlay, position);
        notifyMetadataUpdated();
        notifyStatusUpdated();
    }

    /** Plays (resumes) the loaded media. */
    public void L() throws a_2, d, b {
        checkMediaLoaded();
        remoteMediaPlayer.play();
        notifyStatusUpdated();
    }

    /** Pauses the loaded media. */
    public void N() throws a_2, d, b {
        checkMediaLoaded();
        remoteMediaPlayer.pause();
        notifyStatusUpdated();
    }

    /** Stops the loaded media; the player goes idle. */
    public void M() throws a_2, d, b {
        checkMediaLoaded();
        remoteMediaPlayer.stop();
        notifyStatusUpdated();
    }

    /** Seeks to a position in ms; IllegalStateException when nothing is loaded. */
    public void j(int positionMs) throws d, b {
        checkApplicationConnected();
        remoteMediaPlayer.seek(positionMs);
        notifyStatusUpdated();
    }

    /** The receiver's volume, 0.0 .. 1.0. */
    public double F() throws d, b {
        checkApplicationConnected();
        return remoteMediaPlayer.getStreamVolume();
    }

    /** Sets the receiver's volume, 0.0 .. 1.0. */
    public void b(double volume) throws a_2, d, b {
        checkApplicationConnected();
        if (Double.isNaN(volume)) {
            throw new a_2("Volume is not a number");
        }
        remoteMediaPlayer.setStreamVolume(volume);
        final double level = remoteMediaPlayer.getStreamVolume();
        final boolean mute = remoteMediaPlayer.isMute();
        post(new Runnable() {
            @Override
            public void run() {
                for (IVideoCastConsumer consumer : videoConsumers) {
                    consumer.onVolumeChanged(level, mute);
                }
            }
        });
    }

    private void checkMediaLoaded() throws a_2, d, b {
        checkApplicationConnected();
        if (remoteMediaPlayer.getMediaInfo() == null) {
            throw new a_2("No media is loaded");
        }
    }

    @Override
    protected void onApplicationStarted() {
        remoteMediaPlayer = new RemoteMediaPlayer();
    }

    @Override
    protected void onApplicationStopped(boolean stopMedia) {
        RemoteMediaPlayer player = remoteMediaPlayer;
        if (stopMedia && player != null) {
            player.stop();
        }
    }

    private void notifyMetadataUpdated() {
        post(new Runnable() {
            @Override
            public void run() {
                if (!isApplicationConnected()) {
                    return;
                }
                for (IVideoCastConsumer consumer : videoConsumers) {
                    consumer.onRemoteMediaPlayerMetadataUpdated();
                }
            }
        });
    }

    private void notifyStatusUpdated() {
        post(new Runnable() {
            @Override
            public void run() {
                if (!isApplicationConnected()) {
                    return;
                }
                for (IVideoCastConsumer consumer : videoConsumers) {
                    consumer.onRemoteMediaPlayerStatusUpdated();
                }
            }
        });
    }

    @Override
    protected void notifyConnected() {
        super.notifyConnected();
        post(new Runnable() {
            @Override
            public void run() {
                for (IVideoCastConsumer consumer : videoConsumers) {
                    consumer.onConnected();
                }
            }
        });
    }

    @Override
    protected void notifyDisconnected() {
        super.notifyDisconnected();
        post(new Runnable() {
            @Override
            public void run() {
                for (IVideoCastConsumer consumer : videoConsumers) {
                    consumer.onDisconnected();
                }
            }
        });
    }

    @Override
    protected void notifyCastAvailabilityChanged(final boolean available) {
        super.notifyCastAvailabilityChanged(available);
        post(new Runnable() {
            @Override
            public void run() {
                for (IVideoCastConsumer consumer : videoConsumers) {
                    consumer.onCastAvailabilityChanged(available);
                }
            }
        });
    }

    @Override
    protected void notifyCastDeviceDetected(final MediaRouter.RouteInfo route) {
        super.notifyCastDeviceDetected(route);
        post(new Runnable() {
            @Override
            public void run() {
                for (IVideoCastConsumer consumer : videoConsumers) {
                    consumer.onCastDeviceDetected(route);
                }
            }
        });
    }

    @Override
    protected void notifyApplicationConnected(final ApplicationMetadata metadata, final String session, final boolean wasLaunched) {
        post(new Runnable() {
            @Override
            public void run() {
                for (IVideoCastConsumer consumer : videoConsumers) {
                    consumer.onApplicationConnected(metadata, session, wasLaunched);
                }
            }
        });
    }

    @Override
    protected void notifyApplicationDisconnected(final int errorCode) {
        post(new Runnable() {
            @Override
            public void run() {
                for (IVideoCastConsumer consumer : videoConsumers) {
                    consumer.onApplicationDisconnected(errorCode);
                }
            }
        });
    }

    @Override
    protected void notifyDataMessage(final String message) {
        post(new Runnable() {
            @Override
            public void run() {
                if (!isApplicationConnected()) {
                    return;
                }
                for (IVideoCastConsumer consumer : videoConsumers) {
                    consumer.onDataMessageReceived(message);
                }
            }
        });
    }
}
