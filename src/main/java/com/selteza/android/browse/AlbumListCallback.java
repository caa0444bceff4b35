/*
 * Gathers album entries from a paged album fetch into a caller-owned list, and releases a
 * one-count latch when fetching ends or fails so the waiting thread can read the list.
 */
package com.selteza.android.browse;

import com.google.api.services.picasa.model.AlbumEntry;

import java.util.List;
import java.util.concurrent.CountDownLatch;

final class AlbumListCallback implements PicasaSource.Listener<AlbumEntry> {

	final PicasaSource source;
	final List albums;
	final CountDownLatch latch;

	AlbumListCallback(PicasaSource source, List albums, CountDownLatch latch) {
		this.source = source;
		this.albums = albums;
		this.latch = latch;
	}

	@Override
	  public void onComplete() {
	    latch.countDown();
	  }

	@Override
	  public void onPage(List<AlbumEntry> albumEntries) {
	    // Copies each page, because the fetch loop clears and reuses the same list for the next
	    // page.
	    albums.addAll(albumEntries);
	  }

	@Override
	  public void onError() {
	    latch.countDown();
	  }
}
