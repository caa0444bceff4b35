package com.selteza.android.dlnarenderer;

import org.fourthline.cling.support.avtransport.impl.AVTransportStateMachine;
import org.seamless.statemachine.States;

/**
 * Every state class returned from a transition method must be listed here.
 */
@States({
    AViaRendererNoMediaPresent.class,
    AViaRendererStopped.class,
    AViaRendererPlayingNewFile.class,
    AViaRendererPlaying.class,
    AViaRendererPausedPlay.class
})
interface AViaRendererStateMachine extends AVTransportStateMachine {
}
