/*
 * Declares the five custom states that the jUPnP AVTransport state machine may enter for this
 * renderer.
 */
package com.selteza.android.dlnarenderer;

import org.jupnp.support.avtransport.impl.AVTransportStateMachine;
import org.jupnp.util.statemachine.States;

@States({
    AViaRendererNoMediaPresent.class,
    AViaRendererStopped.class,
    AViaRendererPlayingNewFile.class,
    AViaRendererPlaying.class,
    AViaRendererPausedPlay.class
})
interface AViaRendererStateMachine extends AVTransportStateMachine {
}
