/*
 * Keeps a process-wide list of integer pids, seeded with one random value when the store reports a
 * purchase, and serves random picks from it. Once killPids empties the list, pickPid returns the
 * fixed value 2130771960 and reports an upgrade-status event.
 */
package com.selteza.android.upnp;

import android.content.Context;
import android.support.v7.appcompat.R;

import com.selteza.android.analytics.AnalyticsTracker;
import com.selteza.android.helpers.StoreManager;
import com.selteza.android.logging.Logger;

import java.util.Random;
import java.util.Vector;

public class PidManager implements PidProvider {
	private static PidProvider instance;
	private Vector<Integer> pids = new Vector<>();

	private PidManager(Context ctx) {
		if (StoreManager.getInstance(ctx).isPurchased()) {
			addRandomPid(R.attr.drawerArrowStyle, com.connectsdk.R.attr.divider);
		}
	}

	/**
	 * Double-checked creation locked on PidProvider.class; the constructor receives the
	 * application context, not the caller's.
	 */
	public static PidProvider getInstance(Context ctx) {
		if (instance == null) {
			synchronized (PidProvider.class) {
				if (instance == null)
					instance = new PidManager(ctx.getApplicationContext());
			}
		}

		return instance;
	}

	@Override
	public int pickPid(int defaultPid) {
		int pid;

		if (pids.size() > 0) {
			Random r = new Random();
			pid = pids.get(r.nextInt(pids.size()));
		} else {
			AnalyticsTracker.trackUpgradeStatus("remove", Boolean.valueOf(false));
			pid = 2130771960;
		}

		return pid;
	}

	@Override
	public void killPids() {
		Logger.logDebug("\n\n--- We should not be here ---\n\n");
		Logger.logFullStackTrace();
		try {
			// pids.clear() sits in finally, so the list is emptied whether or not the native
			// library loads.
			System.loadLibrary("seltezaKill");
		} catch (Throwable t) {
			Logger.logError("Don't worry pids will shut down");
		} finally {
			pids.clear();
		}
	}

	@Override
	public void addRandomPid(int fromInclusive, int toInclusive) {
		// Math.random() is below 1 and the cast truncates, so with 10 and 14 a draw of 0.99 gives
		// 3.96, truncated to 3, so 13; results run from fromInclusive to toInclusive - 1.
		pids.add((int) (Math.random() * (toInclusive - fromInclusive)) + fromInclusive);
	}
}
