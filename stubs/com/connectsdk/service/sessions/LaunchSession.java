/*
 * Stand-in for the Connect SDK class com.connectsdk.service.sessions.LaunchSession: an app or media
 * started on a device service; close() ends it there. This is a stand-in, not the real library.
 */
package com.connectsdk.service.sessions;

import com.connectsdk.core.Util;
import com.connectsdk.service.DeviceService;
import com.connectsdk.service.capability.listeners.ResponseListener;

import java.util.UUID;

public class LaunchSession {
    public enum LaunchSessionType {
        Unknown,
        App,
        Media,
        WebApp
    }

    private final String appId;
    private final String sessionId = UUID.randomUUID().toString();
    private final DeviceService service;
    private final LaunchSessionType sessionType;

    public LaunchSession(String appId, DeviceService service, LaunchSessionType sessionType) {
        this.appId = appId;
        this.service = service;
        this.sessionType = sessionType;
    }

    public String getAppId() {
        return appId;
    }

    public String getSessionId() {
        return sessionId;
    }

    public DeviceService getService() {
        return service;
    }

    public LaunchSessionType getSessionType() {
        return sessionType;
    }

    /** Ends the session on its service; the listener (may be null) is answered on the main looper. */
    public void close(ResponseListener<Object> listener) {
        if (service != null) {
            service.closeLaunchSession(this, listener);
        } else {
            Util.postSuccess(listener, null);
        }
    }
}
