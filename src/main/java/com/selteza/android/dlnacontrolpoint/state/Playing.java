/*
 * Client state for active playback: entering and leaving it call the listener's playing entry and
 * exit callbacks, and both steps are skipped when there is no listener.
 */
package com.selteza.android.dlnacontrolpoint.state;

import com.selteza.android.dlnacontrolpoint.IControlPointListener;

public class Playing extends AVTransportClientState
{

    public Playing(IControlPointListener listener)
    {
        super(listener);
    }


    @Override
    public void onEntry()
    {
        if (listener != null)
        {
            listener.onPlayingStateEntry();
        }
    }


    @Override
    public void onExit()
    {
        if (listener != null)
        {
            listener.onPlayingStateExit();
        }
    }
}
