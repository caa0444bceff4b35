/*
 * Supplies threads for an executor, giving every thread it creates the same fixed name.
 */
package com.selteza.android.helpers;

import java.util.concurrent.ThreadFactory;

final class BackgroundThreadFactory implements ThreadFactory {
	public Thread newThread(Runnable r) {
		Thread t = new Thread(r);
		t.setName("BG thread");
		return t;
	}
    }
