/*
 * Stand-in for the Connect SDK interface com.connectsdk.service.capability.listeners.ResponseListener:
 * the answer to a command sent to a device. This is a stand-in, not the real library.
 */
package com.connectsdk.service.capability.listeners;

import com.connectsdk.service.command.ServiceCommandError;

public interface ResponseListener<T> {
    void onSuccess(T object);

    void onError(ServiceCommandError error);
}
