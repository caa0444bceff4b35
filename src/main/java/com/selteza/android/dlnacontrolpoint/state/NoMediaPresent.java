/*
 * Client state for when no media is present: entering and leaving it call the listener's no-media
 * entry and exit callbacks, and both steps are skipped when there is no listener.
 */
package com.selteza.android.dlnacontrolpoint.state;

import com.selteza.android.dlnacontrolpoint.IControlPointListener;

public class NoMediaPresent extends AVTransportClientState
{

    public NoMediaPresent(IControlPointListener listener)
    {
        super(listener);
    }


    @Override
    public void onEntry()
    {
        if (getListener() != null)
        {
            listener.onNoMediaStateEntry();
        }
    }


    @Override
    public void onExit()
    {
        if (listener != null)
        {
            listener.onNoMediaStateExit();
        }
    }
}
