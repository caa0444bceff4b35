/*
 * Runs media commands one at a time, in arrival order, off the caller's thread. enqueue offers
 * each command to a concurrent queue and submits a drain task only when the draining flag was
 * clear. Only one process-wide instance is ever created, so the arguments to later instance calls
 * are ignored.
 */
package com.selteza.android.commands;

import android.util.Log;

import com.selteza.android.constants.MediaConstants;
import com.selteza.android.playback.AudioSInterface;

import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicBoolean;

public class MediaPlayerCommandHandler {

	private static String TAG = MediaPlayerCommandHandler.class.getName();

	private MediaConstants.MediaType type = null;

	private static volatile MediaPlayerCommandHandler mInstance = null;
	ScheduledThreadPoolExecutor executor = new ScheduledThreadPoolExecutor(5);

	ConcurrentLinkedQueue<MediaPlayerCommand> mCommandQueue = null;

	/**
	 * Set while a drain task owns the queue; compareAndSet on it stops a second drain from being
	 * submitted meanwhile.
	 */
	private final AtomicBoolean draining = new AtomicBoolean(false);

	AudioSInterface audioInterface;

	private MediaPlayerCommandHandler(MediaConstants.MediaType type,
			AudioSInterface audioInterface) {
		this.type = type;
		this.audioInterface = audioInterface;
		mCommandQueue = new ConcurrentLinkedQueue<MediaPlayerCommand>();

		try {
			// Claims the flag before the first drain, which finds the queue empty and clears the
			// flag again.
			draining.set(true);
			executor.execute(executeCommandQueue);
		} catch (Exception e) {
			draining.set(false);
			Log.e(TAG, "Excpetion Caught scheduling the scrub bar timer. " + e);
		}
	}

	public static MediaPlayerCommandHandler instance(MediaConstants.MediaType type,
			AudioSInterface audioInterface) {
		// Singleton implementation
		if (mInstance == null) {
			synchronized (MediaPlayerCommandHandler.class) {
				if (mInstance == null) {
					mInstance = new MediaPlayerCommandHandler(type,
							audioInterface);
				}
			}
		}
		return mInstance;
	}

	private Runnable executeCommandQueue = new Runnable() {
		@Override
		public void run() {
			MediaPlayerCommand cmd = null;
			// After clearing the flag, the loop re-checks the queue and reclaims the flag, so a
			// command offered just as polling ended is not stranded. If a new enqueue reclaimed
			// the flag first, this task exits.
			do {
				try {
					while ((cmd = mCommandQueue.poll()) != null) {
						cmd.execute();
					}
				} finally {
					draining.set(false);
				}
			} while (!mCommandQueue.isEmpty() && draining.compareAndSet(false, true));
		}
	};

	public void enqueue(MediaPlayerCommand c) {
		mCommandQueue.offer(c);
		// A new drain is submitted only when no drain is running.
		if (draining.compareAndSet(false, true)) {
			try {
				executor.execute(executeCommandQueue);
			} catch (Exception e) {
				draining.set(false);
				Log.e(TAG, "Excpetion caught starting up command executor. "
						+ e);
			}
		}
	}
}
