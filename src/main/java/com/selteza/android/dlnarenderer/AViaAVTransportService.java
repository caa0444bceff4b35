/*
 * AVTransport service that just passes the state machine definition and initial state classes to
 * the jUPnP base class.
 */
package com.selteza.android.dlnarenderer;

import org.jupnp.support.avtransport.impl.AVTransportService;

public class AViaAVTransportService extends AVTransportService {

    public AViaAVTransportService(Class stateMachineDefinition, Class initialState) {
        super(stateMachineDefinition, initialState);
    }

}
