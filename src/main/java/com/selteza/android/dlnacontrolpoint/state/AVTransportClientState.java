package com.selteza.android.dlnacontrolpoint.state;

import java.util.HashMap;
import java.util.Map;

import org.jupnp.support.model.TransportState;

import com.selteza.android.dlnacontrolpoint.IControlPointListener;

/**
 * Base of the control point's client states: each state tells the listener when it is entered and
 * left. STATE_MAP gives the client state for a renderer's transport state.
 */
public abstract class AVTransportClientState
{

    public static final Map<TransportState, Class> STATE_MAP = new HashMap<TransportState, Class>();

    static
    {
        STATE_MAP.put(TransportState.NO_MEDIA_PRESENT, NoMediaPresent.class);
        STATE_MAP.put(TransportState.PLAYING, Playing.class);
        STATE_MAP.put(TransportState.PAUSED_PLAYBACK, PausedPlay.class);
        STATE_MAP.put(TransportState.STOPPED, Stopped.class);
        STATE_MAP.put(TransportState.TRANSITIONING, Transitioning.class);
    }

    protected IControlPointListener listener;


    public AVTransportClientState(IControlPointListener listener)
    {
        this.listener = listener;
    }


    public IControlPointListener getListener()
    {
        return listener;
    }


    public abstract void onEntry();


    public abstract void onExit();
}
