/*
 * Binds the shared cache logic to a MetadataDatabase whose batch loading and row count cover only
 * video rows.
 */
package com.selteza.android.database;

import android.content.Context;

import com.selteza.android.constants.MediaConstants.MediaType;

public class VideoCache extends AbstractMediaCache
{
    public VideoCache(Context context) {
        super(context);
        MetadataDatabase store = new MetadataDatabase(context, MediaType.VIDEO);
        setStore(store);
    }
}
