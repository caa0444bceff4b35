/*
 * Stand-in for the Connect SDK class com.connectsdk.service.command.ServiceCommand: a request to a
 * device service (target URL and payload). send() hands it to the service, which answers the
 * listener. This is a stand-in, not the real library.
 */
package com.connectsdk.service.command;

import com.connectsdk.service.DeviceService;
import com.connectsdk.service.capability.listeners.ResponseListener;

public class ServiceCommand<T extends ResponseListener<? extends Object>> {
    protected DeviceService service;
    protected String target;
    protected Object payload;
    protected T responseListener;

    public ServiceCommand(DeviceService service, String targetURL, Object payload, T listener) {
        this.service = service;
        this.target = targetURL;
        this.payload = payload;
        this.responseListener = listener;
    }

    public void send() {
        service.sendCommand(this);
    }

    public DeviceService getService() {
        return service;
    }

    public String getTarget() {
        return target;
    }

    public Object getPayload() {
        return payload;
    }

    public T getResponseListener() {
        return responseListener;
    }

    @Override
    public String toString() {
        return "ServiceCommand{" + target + "}";
    }
}
