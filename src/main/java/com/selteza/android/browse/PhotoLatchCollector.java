/*
 * Every page is appended to results, and both completion and error count the latch down once. A
 * thread waiting on a latch of count one therefore resumes on success or failure alike. After an
 * error, results may hold only the pages received before it.
 */
package com.selteza.android.browse;

import com.google.api.services.picasa.model.PhotoEntry;

import java.util.List;
import java.util.concurrent.CountDownLatch;

/**
 * Latch-based listener that collects paginated photo results.
 *
 */
class PhotoLatchCollector implements PicasaSource.Listener<PhotoEntry> {
    final PicasaSource source;
    final List results;
    final CountDownLatch latch;

    PhotoLatchCollector(PicasaSource source, List results, CountDownLatch latch) {
        this.source = source;
        this.results = results;
        this.latch = latch;
    }

    @Override
    public void onComplete() {
        latch.countDown();
    }

    @Override
    public void onPage(List<PhotoEntry> photos) {
        results.addAll(photos);
    }

    @Override
    public void onError() {
        latch.countDown();
    }
}
