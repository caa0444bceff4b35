package com.selteza.android.rmms.processor.dlna;

import com.selteza.android.rmms.art.ArtInfo;
import com.selteza.android.rmms.database.BaseDbTask;

import java.util.Map;
import java.util.concurrent.CountDownLatch;

/**
 * Result callback that merges the returned artwork map into the outer task's artistsByName and
 * then releases one count of the latch.
 */
class LatchMediaMapCallback extends BaseDbTask<Map<String, ArtInfo>> {
    
	/** The outer. */
	final ThumbnailScanTask outer;
	
	/** The latch. */
	final CountDownLatch latch;

	/**
	 * Instantiates a new latch media map callback.
	 *
	 * @param outer the outer
	 * @param latch the latch
	 */
	LatchMediaMapCallback(ThumbnailScanTask outer, CountDownLatch latch) {
		this.outer = outer;
		this.latch = latch;
	}
	
	/* 
	 * (non-Javadoc)
	 * @see com.selteza.android.rmms.database.BaseDbTask#onResult(java.lang.Object)
	 */
	@Override
	public void onResult(Map<String, ArtInfo> result) {
	    // A null or empty result merges nothing.
	    if (result != null && result.size() != 0)  {
	        outer.artistsByName.putAll(result);
	    }
		// Counts down whether or not anything was merged, so the waiter still wakes.
		latch.countDown();
	}
}
