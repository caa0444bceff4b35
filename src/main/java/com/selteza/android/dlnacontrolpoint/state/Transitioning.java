/*
 * Client state for a transport change in progress: entering and leaving it call the listener's
 * transitioning entry and exit callbacks, and both steps are skipped when there is no listener.
 */
package com.selteza.android.dlnacontrolpoint.state;

import com.selteza.android.dlnacontrolpoint.IControlPointListener;

public class Transitioning extends AVTransportClientState
{

    public Transitioning(IControlPointListener listener)
    {
        super(listener);
    }


    @Override
    public void onEntry()
    {
        if (listener != null)
        {
            listener.onTransitioningStateEntry();
        }
    }


    @Override
    public void onExit()
    {
        if (listener != null)
        {
            listener.onTransitioningStateExit();
        }
    }
}
