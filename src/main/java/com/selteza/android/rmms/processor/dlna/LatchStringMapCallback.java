package com.selteza.android.rmms.processor.dlna;

import com.selteza.android.rmms.database.BaseDbTask;

import java.util.Map;
import java.util.concurrent.CountDownLatch;

/**
 * Result callback that ignores the map it receives and only releases one count of the latch, so a
 * waiter knows this query has finished.
 */
class LatchStringMapCallback extends BaseDbTask<Map<String, String>> {

    /** The outer. */
    final ThumbnailScanTask outer;
    
    /** The latch. */
    final CountDownLatch latch;
    
    /**
     * Instantiates a new latch string map callback.
     *
     * @param outer the outer
     * @param latch the latch
     */
    LatchStringMapCallback(ThumbnailScanTask outer, CountDownLatch latch) {
        this.outer = outer;
        this.latch = latch;
    }

    /* 
     * (non-Javadoc)
     * @see com.selteza.android.rmms.database.BaseDbTask#onResult(java.lang.Object)
     */
    @Override
    public void onResult(Map<String, String> result) {
        // Counts down on every result, including null or empty ones, so the waiting thread is
        // never left blocked.
        latch.countDown();
    }
}
