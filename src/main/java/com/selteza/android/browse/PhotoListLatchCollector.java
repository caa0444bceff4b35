/*
 * Gathers photo entries page by page into results and counts the latch down once on completion or
 * on error, so a thread blocked on await continues either way. Its code is identical to
 * PhotoLatchCollector.
 */
package com.selteza.android.browse;

import com.google.api.services.picasa.model.PhotoEntry;

import java.util.List;
import java.util.concurrent.CountDownLatch;

class PhotoListLatchCollector implements PicasaSource.Listener<PhotoEntry> {
    final PicasaSource source;
    final List results;
    final CountDownLatch latch;

    PhotoListLatchCollector(PicasaSource source, List results, CountDownLatch latch) {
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
