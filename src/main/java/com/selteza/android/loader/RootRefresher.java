/*
 * Passes the root node and resolver to MediaStoreHelper.scanDirectory, using a helper built from
 * the context at construction.
 */
package com.selteza.android.loader;

import android.content.ContentResolver;
import android.content.Context;

import com.selteza.android.browse.MediaStoreHelper;
import com.selteza.android.structure.MediaObject;

public class RootRefresher implements Runnable {
    MediaObject root = null;
    MediaStoreHelper loader = null;
    Context context = null;
    ContentResolver resolver = null;
    
    public RootRefresher(MediaObject root, ContentResolver resolver,Context context) {
        super();
        this.root = root;
        this.resolver = resolver;
        this.loader = new MediaStoreHelper(context);
        this.context = context;
    }

    @Override
    public void run() {
       // Runs on the calling thread at its current priority.
       loader.scanDirectory(root, resolver);
    }
}
