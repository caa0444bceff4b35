/*
 * Stopped transport state. Entering it stops the current video or audio. A new URI is stored and
 * started through the playing-new-file state. play also goes to that state, so it restarts the
 * media held in the transport's media info rather than resuming it. stop, next, previous and seek
 * return null and only log.
 */
package com.selteza.android.dlnarenderer;

import android.util.Log;

import java.net.URI;

import org.jupnp.support.avtransport.impl.state.AbstractState;
import org.jupnp.support.avtransport.impl.state.Stopped;
import org.jupnp.support.avtransport.lastchange.AVTransportVariable;
import org.jupnp.support.model.AVTransport;
import org.jupnp.support.model.MediaInfo;
import org.jupnp.support.model.PositionInfo;
import org.jupnp.support.model.SeekMode;

public class AViaRendererStopped extends Stopped {

    public AViaRendererStopped(AVTransport transport) {
        super(transport);
    }

    @Override
    public void onEntry() {
        super.onEntry();
        Log.i("DLNARenderer", "AViaRendererStopped.onEntry entered");
        AViaPlaybackController.stop();
    }

    /**
     * Leaving the stopped state only logs here; it neither resumes nor touches the player.
     */
    public void onExit() {
        Log.i("DLNARenderer", "AViaRendererStopped.onExit entered");
    }

    @Override
    public Class<? extends AbstractState> setTransportURI(URI uri, String metaData) {
        Log.i("DLNARenderer", "AViaRendererStopped.setTransportURI entered");
        getTransport().setMediaInfo(new MediaInfo(uri.toString(), metaData));
        getTransport().setPositionInfo(new PositionInfo(1, metaData, uri.toString()));
        getTransport().getLastChange().setEventedValue(
                getTransport().getInstanceId(),
                new AVTransportVariable.AVTransportURI(uri),
                new AVTransportVariable.CurrentTrackURI(uri));
        return AViaRendererPlayingNewFile.class;
    }

    @Override
    public Class<? extends AbstractState> stop() {
        Log.i("DLNARenderer", "AViaRendererStopped.stop entered");
        // Null names no next state, so a second stop only logs.
        return null;
    }

    @Override
    public Class<? extends AbstractState> play(String speed) {
        Log.i("DLNARenderer", "AViaRendererStopped.play entered");
        // Play from stopped goes to the playing-new-file state, whose entry parses the stored
        // metadata and starts the media from the stored URI again.
        return AViaRendererPlayingNewFile.class;
    }

    @Override
    public Class<? extends AbstractState> next() {
        Log.i("DLNARenderer", "AViaRendererStopped.next entered");
        return null;
    }

    @Override
    public Class<? extends AbstractState> previous() {
        Log.i("DLNARenderer", "AViaRendererStopped.previous entered");
        return null;
    }

    @Override
    public Class<? extends AbstractState> seek(SeekMode unit, String target) {
        Log.i("DLNARenderer", "AViaRendererStopped.seek entered");
        return null;
    }

}
