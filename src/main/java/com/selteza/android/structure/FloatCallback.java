/*
 * Database task that, once its Float result arrives, unboxes it and stores it as the aspect ratio
 * of the MediaItem given at construction.
 */
package com.selteza.android.structure;

import com.selteza.android.rmms.database.BaseDbTask;

class FloatCallback extends BaseDbTask<Float> {

    final MediaItem item;

    FloatCallback(MediaItem item) {
        this.item = item;
    }

    @Override
    public void onResult(Float result) {
        item.setAspectRatio(result.floatValue());
    }
}
