/*
 * Receives the album map from a background database task, merges any non-empty result into the
 * owning ThumbnailScanTask's albumsByName, then counts down the latch even for a null or empty
 * result, releasing the task blocked on it.
 */
package com.selteza.android.rmms.processor.dlna;

import com.selteza.android.rmms.art.ArtInfo;
import com.selteza.android.rmms.database.BaseDbTask;

import java.util.Map;
import java.util.concurrent.CountDownLatch;

class AlbumLoadCallback extends BaseDbTask<Map<String, ArtInfo>> {
	final ThumbnailScanTask owner;
	final CountDownLatch latch;
	
	AlbumLoadCallback(ThumbnailScanTask owner, CountDownLatch latch) {
		this.owner = owner;
		this.latch = latch;
	}
	
	@Override
	public void onResult(Map<String, ArtInfo> data) {
		if (data != null && data.size() != 0)
			owner.albumsByName.putAll(data);
		latch.countDown();
	}
}
