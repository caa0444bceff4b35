/*
 * Transport state for media that is playing after a resume. Entering it calls the playback
 * controller's no-argument play, which continues video or resumes audio that is stopped or paused.
 * pause and stop move to the paused and stopped states, and a new URI leads to the
 * playing-new-file state. next, previous, seek and a repeated play return null, so they name no
 * next state.
 */
package com.selteza.android.dlnarenderer;

import android.util.Log;

import java.net.URI;

import org.jupnp.support.avtransport.impl.state.AbstractState;
import org.jupnp.support.avtransport.impl.state.Playing;
import org.jupnp.support.avtransport.lastchange.AVTransportVariable;
import org.jupnp.support.model.AVTransport;
import org.jupnp.support.model.MediaInfo;
import org.jupnp.support.model.PositionInfo;
import org.jupnp.support.model.SeekMode;

public class AViaRendererPlaying extends Playing {

    public AViaRendererPlaying(AVTransport transport) {
        super(transport);
    }

    @Override
    public void onEntry() {
        super.onEntry();
        Log.i("DLNARenderer", "AViaRendererPlaying.onEntry entered");
        AViaPlaybackController.play();
    }

    @Override
    public Class<? extends AbstractState> setTransportURI(URI uri, String metaData) {
        Log.i("DLNARenderer", "AViaRendererPlaying.setTransportURI entered");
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
        Log.i("DLNARenderer", "AViaRendererPlaying.stop entered");
        return AViaRendererStopped.class;
    }

    @Override
    public Class next() {
        Log.i("DLNARenderer", "AViaRendererPlaying.next entered");
        // A null result from any of these actions gives the state machine no target class, so
        // these actions only log.
        return null;
    }

    @Override
    public Class pause() {
        Log.i("DLNARenderer", "AViaRendererPlaying.pause entered");
        return AViaRendererPausedPlay.class;
    }

    @Override
    public Class play(String speed) {
        Log.i("DLNARenderer", "AViaRendererPlaying.play entered");
        return null;
    }

    @Override
    public Class previous() {
        Log.i("DLNARenderer", "AViaRendererPlaying.previous entered");
        return null;
    }

    @Override
    public Class seek(SeekMode unit, String target) {
        Log.i("DLNARenderer", "AViaRendererPlaying.seek entered");
        return null;
    }
}
