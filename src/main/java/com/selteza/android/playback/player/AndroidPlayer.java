/*
 * Wraps android.media.MediaPlayer as a Player whose event callbacks see the wrapper rather than
 * the MediaPlayer. The constructor registers three forwarder listeners. They route MediaPlayer
 * error, completion and prepared events into the dispatch methods inherited from PlayerBase, and
 * from there to whatever callbacks are set at that moment. With no MediaPlayer, the queries return
 * 0 or false. setDataSource is the only method that turns a checked exception into an unchecked
 * one.
 */
package com.selteza.android.playback.player;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;

import java.io.IOException;

/**
 * Adapts android.media.MediaPlayer to Player. Every call goes to the one MediaPlayer made in the
 * constructor and does nothing if it is null.
 */
public class AndroidPlayer extends PlayerBase {

    private MediaPlayer player = null;

    /**
     * The three forwarders are built in field initializers, which run after super() and before the
     * constructor body, so they already exist when the body registers them; each keeps a reference
     * back to this wrapper.
     */
    private MediaPlayer.OnErrorListener errorListener = new ErrorForwarder(this);
    private MediaPlayer.OnCompletionListener completionListener = new CompletionForwarder(this);
    private MediaPlayer.OnPreparedListener preparedListener = new PreparedForwarder(this);

    public AndroidPlayer() {
        super();
        player = new MediaPlayer();
        if (player != null) {
            // Callbacks are looked up only when an event fires, so callbacks set through
            // PlayerBase after construction still receive these events.
            player.setOnErrorListener(errorListener);
            player.setOnCompletionListener(completionListener);
            player.setOnPreparedListener(preparedListener);
        }
    }

    @Override
    public void reset() {
        if (player != null) {
            player.reset();
        }
    }

    @Override
    public void setVolume(float left, float right) {
        if (player != null) {
            player.setVolume(left, right);
        }
    }

    @Override
    public void setAudioStreamType(int type) {
        if (player != null) {
            player.setAudioStreamType(type);
        }
    }

    @Override
    public void setDataSource(Context context, Uri uri) {
        // TODO Handle exceptions or let them percolate up?
        if (player != null) {
            // Every exception from setDataSource is printed and passed on to the caller; an
            // IOException is wrapped in an unchecked exception.
            try {
                player.setDataSource(context, uri);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
                throw e;
            } catch (SecurityException e) {
                e.printStackTrace();
                throw e;
            } catch (IllegalStateException e) {
                e.printStackTrace();
                throw e;
            } catch (IOException e) {
                e.printStackTrace();
                // The IOException is kept as the cause of the unchecked exception.
                throw new RuntimeException(e);
            }
        }
    }

    @Override
    public void prepareAsync() {
        if (player != null) {
            // Returns at once; when preparation finishes, the MediaPlayer calls the prepared
            // listener, which reaches the PlayerBase prepared callback.
            player.prepareAsync();
        }
    }

    @Override
    public void seekTo(int msec) {
        if (player != null) {
            player.seekTo(msec);
        }
    }

    @Override
    public void release() {
        if (player != null) {
            player.release();
        }
    }

    @Override
    public void pause() {
        if (player != null) {
            player.pause();
        }
    }

    @Override
    public void start() {
        if (player != null) {
            player.start();
        }
    }

    @Override
    public void stop() {
        if (player != null) {
            player.stop();
        }
    }

    @Override
    public int getDuration() {
        int duration = 0;
        if (player != null) {
            duration = player.getDuration();
        }

        return duration;
    }

    @Override
    public int getCurrentPosition() {
        int position = 0;
        if (player != null) {
            position = player.getCurrentPosition();
        }

        return position;
    }

    @Override
    public boolean isPlaying() {
        boolean result = false;
        if (player != null) {
            result = player.isPlaying();
        }

        return result;
    }

}
