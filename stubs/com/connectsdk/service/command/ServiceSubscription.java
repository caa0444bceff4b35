/*
 * Stand-in for the Connect SDK interface com.connectsdk.service.command.ServiceSubscription: a standing
 * subscription to a device's events. This is a stand-in, not the real library.
 */
package com.connectsdk.service.command;

import java.util.List;

public interface ServiceSubscription<T> {
    void unsubscribe();

    T addListener(T listener);

    void removeListener(T listener);

    List<T> getListeners();
}
