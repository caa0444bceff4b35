/*
 * Binds the shared cache logic to a MetadataDatabase whose batch loading and row count cover only
 * audio rows.
 */
package com.selteza.android.database;

import android.content.Context;

import com.selteza.android.constants.MediaConstants.MediaType;

public class AudioCache extends AbstractMediaCache
{
    public AudioCache(Context context) {
        super(context);
        MetadataDatabase store = new MetadataDatabase(context, MediaType.AUDIO);
        setStore(store);
    }
}
