/*
 * Client state for stopped playback: entering and leaving it call the listener's stopped entry and
 * exit callbacks, and both steps are skipped when there is no listener.
 */
package com.selteza.android.dlnacontrolpoint.state;

import com.selteza.android.dlnacontrolpoint.IControlPointListener;

public class Stopped extends AVTransportClientState
{

    public Stopped(IControlPointListener listener)
    {
        super(listener);
    }


    @Override
    public void onEntry()
    {
        if (listener != null)
        {
            listener.onStoppedStateEntry();
        }
    }


    @Override
    public void onExit()
    {
        if (listener != null)
        {
            listener.onStoppedStateExit();
        }
    }
}
