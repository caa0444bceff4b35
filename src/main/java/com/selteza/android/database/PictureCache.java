/*
 * Binds the shared cache logic to a MetadataDatabase whose batch loading and row count cover only
 * picture rows.
 */
package com.selteza.android.database;

import android.content.Context;

import com.selteza.android.constants.MediaConstants.MediaType;

public class PictureCache extends AbstractMediaCache
{
    public PictureCache(Context context) {
        super(context);
        MetadataDatabase store = new MetadataDatabase(context, MediaType.PICTURE);
        setStore(store);
    }
}
