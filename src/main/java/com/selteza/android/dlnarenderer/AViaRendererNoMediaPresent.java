/*
 * Initial transport state, before any media is set. Its one action, setTransportURI, records the
 * URI and metadata as media info and as position info for track 1. It events AVTransportURI and
 * CurrentTrackURI through LastChange, then moves to the playing-new-file state, whose entry starts
 * playing that URI.
 */
package com.selteza.android.dlnarenderer;

import android.util.Log;

import java.net.URI;

import org.jupnp.support.avtransport.impl.state.AbstractState;
import org.jupnp.support.avtransport.impl.state.NoMediaPresent;
import org.jupnp.support.avtransport.lastchange.AVTransportVariable;
import org.jupnp.support.model.AVTransport;
import org.jupnp.support.model.MediaInfo;
import org.jupnp.support.model.PositionInfo;

public class AViaRendererNoMediaPresent extends NoMediaPresent {

    public AViaRendererNoMediaPresent(AVTransport transport) {
        super(transport);
    }

    @Override
    public Class<? extends AbstractState> setTransportURI(URI uri, String metaData) {
        Log.i("DLNARenderer", "AviaRendererNoMediaPresent.setTransportURI entered");
        getTransport().setMediaInfo(new MediaInfo(uri.toString(), metaData));
        getTransport().setPositionInfo(new PositionInfo(1, metaData, uri.toString()));
        getTransport().getLastChange().setEventedValue(
                getTransport().getInstanceId(),
                new AVTransportVariable.AVTransportURI(uri),
                new AVTransportVariable.CurrentTrackURI(uri));
        return AViaRendererPlayingNewFile.class;
    }
}
