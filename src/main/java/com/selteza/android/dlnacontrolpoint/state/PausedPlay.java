/*
 * Client state for paused playback: entering and leaving it call the listener's pause-play entry
 * and exit callbacks, and both steps are skipped when there is no listener.
 */
package com.selteza.android.dlnacontrolpoint.state;

import com.selteza.android.dlnacontrolpoint.IControlPointListener;

public class PausedPlay extends AVTransportClientState
{

    public PausedPlay(IControlPointListener listener)
    {
        super(listener);
    }


    @Override
    public void onEntry()
    {
        if (listener != null)
        {
            listener.onPausePlayStateEntry();
        }
    }


    @Override
    public void onExit()
    {
        if (listener != null)
        {
            listener.onPausePlayStateExit();
        }
    }
}
