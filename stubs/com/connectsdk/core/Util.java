/*
 * Stand-in for the Connect SDK class com.connectsdk.core.Util: answers response listeners on the
 * main looper. This is a stand-in, not the real library.
 */
package com.connectsdk.core;

import android.os.Handler;
import android.os.Looper;

import com.connectsdk.service.capability.listeners.ResponseListener;
import com.connectsdk.service.command.ServiceCommandError;

public final class Util {
    private static Handler handler;

    private Util() {
    }

    private static synchronized Handler getHandler() {
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        return handler;
    }

    public static void runOnUI(Runnable runnable) {
        getHandler().post(runnable);
    }

    /** Calls listener.onSuccess(object) on the main looper; a null listener is ignored. */
    public static <T> void postSuccess(final ResponseListener<T> listener, final T object) {
        if (listener == null) {
            return;
        }
        runOnUI(new Runnable() {
            @Override
            public void run() {
                listener.onSuccess(object);
            }
        });
    }

    /** Calls listener.onError(error) on the main looper; a null listener is ignored. */
    public static void postError(final ResponseListener<?> listener, final ServiceCommandError error) {
        if (listener == null) {
            return;
        }
        runOnUI(new Runnable() {
            @Override
            public void run() {
                listener.onError(error);
            }
        });
    }
}
