package com.selteza.android.rmms.art;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * One cache directory under the app's cache dir. Both save methods are synchronized on the single
 * instance, so saves never run at the same time.
 */
public final class ThumbnailCache {
    private static volatile ThumbnailCache instance = null;
    private File cacheDir = null;

    private ThumbnailCache(Context ctx) {
        String storagePath = ctx.getCacheDir().getPath();
        String albumArtPath = storagePath + "/external_thumbnail_cache";
        this.cacheDir = new File(albumArtPath);

        // NOTE: mkdir returns false if the directory already exists, so we ignore it
        // In such a scenario we know we're in a good state. If not then we also know
        // that the writes will fail.
        this.cacheDir.mkdir();
    }

    /**
     * Double-checked locking that relies on the volatile field. Only the first caller's context is
     * used; contexts passed later are ignored.
     */
    public static ThumbnailCache getInstance(Context ctx) {
        if (null == ThumbnailCache.instance) {
            synchronized (ThumbnailCache.class) {
                if (null == ThumbnailCache.instance) {
                    ThumbnailCache.instance = new ThumbnailCache(ctx);
                }
            }
        }

        return ThumbnailCache.instance;
    }

    /**
     * Writes the bitmap as JPEG at quality 100. The path is returned even when bmp is null and no
     * file is written.
     */
    public synchronized String saveBitmap(Bitmap bmp, String filename) throws IOException {
        String path = this.cacheDir.getCanonicalPath() + "/" + filename;

        if (null != bmp) {
            FileOutputStream out = new FileOutputStream(path);
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.close();
        }

        return path;
    }

    public synchronized String saveStream(InputStream stream, String filename) throws IOException {
        // A stream that cannot be decoded gives a null bitmap, so nothing is written but a path
        // still comes back.
        Bitmap bitmap = BitmapFactory.decodeStream(stream, null, new BitmapFactory.Options());
        return saveBitmap(bitmap, filename);
    }
}
