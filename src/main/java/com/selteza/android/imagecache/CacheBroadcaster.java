/*
 * Drains the manager's broadcast queue on the main thread, sending one broadcast per finished
 * request with its cache key and whether loading succeeded, then clears broadcastTask so the next
 * result schedules a new batch.
 */
package com.selteza.android.imagecache;

import android.content.Intent;

class CacheBroadcaster implements Runnable {

    final ImageCacheManager owner;

    CacheBroadcaster(ImageCacheManager owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        while (!owner.broadcastQueue.isEmpty()) {
            final ImageRequest imgReq = owner.broadcastQueue.poll();
            Intent intent = new Intent("com.selteza.android.image.cached");
            intent.putExtra("imageID", imgReq.toString());
            intent.putExtra("image_present", !imgReq.failed);
            ImageCacheManager.context.sendBroadcast(intent);
        }

        owner.broadcastTask = null;
    }
}
