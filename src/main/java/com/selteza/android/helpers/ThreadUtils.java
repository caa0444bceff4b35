/*
 * Helpers for Android threading: one posts a task to the main looper, and the other checks whether
 * the caller is on the main thread.
 */
package com.selteza.android.helpers;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class ThreadUtils {

	//Make sure the executor is only accessible from this class
    private static Executor backgroundExecutor = Executors.newFixedThreadPool(2, new BackgroundThreadFactory());

    public static void runOnMainThread(Runnable runnable) {
        // A new Handler bound to the main looper is created on each call, so this works from any
        // thread; the task runs later, never inline.
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(runnable);
    }
    
    public static boolean isMainThread()
    {
    	return Thread.currentThread() == Looper.getMainLooper().getThread();
    }
}
