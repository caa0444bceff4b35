/*
 * Paused transport state. Entering it pauses the current video or audio; play moves to the plain
 * playing state and stop moves to the stopped state. A new transport URI is stored and leads to
 * the playing-new-file state, so the new media starts at once.
 */
package com.selteza.android.dlnarenderer;

import android.util.Log;

import java.net.URI;

import org.jupnp.support.avtransport.impl.state.PausedPlay;
import org.jupnp.support.avtransport.lastchange.AVTransportVariable;
import org.jupnp.support.model.AVTransport;
import org.jupnp.support.model.MediaInfo;
import org.jupnp.support.model.PositionInfo;

public class AViaRendererPausedPlay extends PausedPlay {

    public AViaRendererPausedPlay(AVTransport transport) {
        super(transport);
    }

    @Override
    public void onEntry() {
        // The base entry logic runs first, then the app's player is paused.
        super.onEntry();
        Log.i("DLNARenderer", "AViaRendererPausedPlay.onEntry entered");
        AViaPlaybackController.pause();
    }

    @Override
    public Class setTransportURI(URI uri, String metaData) {
        Log.i("DLNARenderer", "AViaRendererPausedPlay.setTransportURI entered");
        getTransport().setMediaInfo(new MediaInfo(uri.toString(), metaData));
        getTransport().setPositionInfo(new PositionInfo(1, metaData, uri.toString()));
        getTransport().getLastChange().setEventedValue(
                getTransport().getInstanceId(),
                new AVTransportVariable.AVTransportURI(uri),
                new AVTransportVariable.CurrentTrackURI(uri));
        return AViaRendererPlayingNewFile.class;
    }

    @Override
    public Class play(String speed) {
        Log.i("DLNARenderer", "AViaRendererPausedPlay.play entered");
        // Returning the plain playing state resumes the paused media instead of reloading the URI,
        // because that state's entry calls the no-argument play.
        return AViaRendererPlaying.class;
    }

    @Override
    public Class stop() {
        Log.i("DLNARenderer", "AViaRendererPausedPlay.stop entered");
        return AViaRendererStopped.class;
    }
}
