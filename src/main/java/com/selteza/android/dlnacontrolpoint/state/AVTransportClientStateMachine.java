package com.selteza.android.dlnacontrolpoint.state;

import org.jupnp.util.statemachine.StateMachine;
import org.jupnp.util.statemachine.States;

/**
 * The control point's view of a renderer's transport: one state per TransportState it follows.
 */
@States({ NoMediaPresent.class, Playing.class, PausedPlay.class, Stopped.class, Transitioning.class })
public interface AVTransportClientStateMachine extends StateMachine<AVTransportClientState>
{
}
