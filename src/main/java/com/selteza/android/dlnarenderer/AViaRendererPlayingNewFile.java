/*
 * Playing state entered when a new transport URI is set or when a stopped transport is played. On
 * entry it builds a URI from the stored media info and passes it, with the stored DIDL metadata,
 * to the playback controller, which picks the player from the metadata. Its other actions mirror
 * the plain playing state.
 */
package com.selteza.android.dlnarenderer;

import android.util.Log;

import java.net.URI;
import java.net.URISyntaxException;

import org.jupnp.support.avtransport.impl.state.AbstractState;
import org.jupnp.support.avtransport.impl.state.Playing;
import org.jupnp.support.avtransport.lastchange.AVTransportVariable;
import org.jupnp.support.model.AVTransport;
import org.jupnp.support.model.MediaInfo;
import org.jupnp.support.model.PositionInfo;
import org.jupnp.support.model.SeekMode;

public class AViaRendererPlayingNewFile extends Playing {

    public AViaRendererPlayingNewFile(AVTransport transport) {
        super(transport);
    }

    @Override
    public void onEntry() {
        super.onEntry();
        Log.i("DLNARenderer", "AViaRendererPlayingNewFile.onEntry entered");
        try {
            // The URI and metadata come from the MediaInfo written by setTransportURI, so that
            // call must come before entry. If the stored URI string fails to parse, the exception
            // is printed and nothing plays.
            AViaPlaybackController.play(new URI(getTransport().getMediaInfo().getCurrentURI()), getTransport().getMediaInfo().getCurrentURIMetaData());
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
    }

    @Override
    public Class<? extends AbstractState> setTransportURI(URI uri, String metaData) {
        Log.i("DLNARenderer", "AViaRendererPlayingNewFile.setTransportURI entered");
        getTransport().setMediaInfo(new MediaInfo(uri.toString(), metaData));
        getTransport().setPositionInfo(new PositionInfo(1, metaData, uri.toString()));
        getTransport().getLastChange().setEventedValue(
                getTransport().getInstanceId(),
                new AVTransportVariable.AVTransportURI(uri),
                new AVTransportVariable.CurrentTrackURI(uri));
        // Setting another URI while a new file plays returns this same state class. The media info
        // and evented values are updated as in the other states.
        return AViaRendererPlayingNewFile.class;
    }

    @Override
    public Class<? extends AbstractState> stop() {
        Log.i("DLNARenderer", "AViaRendererPlayingNewFile.stop entered");
        return AViaRendererStopped.class;
    }

    @Override
    public Class next() {
        Log.i("DLNARenderer", "AViaRendererPlayingNewFile.next entered");
        return null;
    }

    @Override
    public Class pause() {
        Log.i("DLNARenderer", "AViaRendererPlayingNewFile.pause entered");
        // Pause goes to the paused state, whose play leads to the plain playing state, so the file
        // resumes instead of restarting.
        return AViaRendererPausedPlay.class;
    }

    @Override
    public Class play(String speed) {
        Log.i("DLNARenderer", "AViaRendererPlayingNewFile.play entered");
        return null;
    }

    @Override
    public Class previous() {
        Log.i("DLNARenderer", "AViaRendererPlayingNewFile.previous entered");
        return null;
    }

    @Override
    public Class seek(SeekMode unit, String target) {
        Log.i("DLNARenderer", "AViaRendererPlayingNewFile.seek entered");
        return null;
    }
}
