/*
 * Loads bitmaps for image requests through an in-memory LRU cache, a disk cache and decoding,
 * either directly on the caller's thread or through background loader threads. Queued requests are
 * stored in pendingRequests under their cache key while the key itself goes into loadQueue. Each
 * loader thread takes a key, claims the matching pending request, loads it, puts the bitmap into
 * memoryCache or records the request in failedRequests, and hands it to scheduleBroadcast.
 * Completions are batched on the main thread and announced by CacheBroadcaster. getInstance must
 * be called first, since it creates the singleton and sets the shared context.
 */
package com.selteza.android.imagecache;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.support.v4.util.LruCache;
import android.util.Log;

import com.splunk.mint.Mint;
import com.selteza.android.helpers.BitmapLoader;
import com.selteza.android.logging.Logger;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.PriorityBlockingQueue;

import org.jupnp.util.MimeType;

public class ImageCacheManager {

    public enum ScaleType {
        NO_SCALE, FIT, FIT_CROP
    }

    private static final int maxMemory = (int) Runtime.getRuntime().maxMemory();
    /**
     * An eighth of the heap, capped at 16 MB: a 256 MB heap gives min(32 MB, 16 MB) = 16 MB, while
     * a 64 MB heap gives 8 MB.
     */
    private static final int cacheSize = Math.min(maxMemory / 8, 16 * 1024 * 1024);

    /**
     * Set to the application context on every getInstance call and used by loading and
     * broadcasting.
     */
    static Context context = null;

    private static int maxSize = 160;

    private static volatile ImageCacheManager instance = null;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Milliseconds between the first completion in a batch and its broadcast; later completions in
     * that window join the same batch.
     */
    private int broadcastDelay = 250;
    private LoaderThread[] loaderThreads;
    ConcurrentLinkedQueue<ImageRequest> broadcastQueue = null;
    Runnable broadcastTask;
    private LruCache<String, Bitmap> memoryCache = null;
    private ConcurrentMap<String, ImageRequest> pendingRequests = null;
    private PriorityBlockingQueue<String> loadQueue = null;
    public ConcurrentMap<String, ImageRequest> failedRequests = null;

    private ImageCacheManager(int numThreads) {
        Logger.logDebug("lru-cache VM Max Memory " + (maxMemory / 1024 / 1024) + "MB");
        Logger.logDebug("lru-cache Create cache with size of " + (cacheSize / 1024 / 1024) + "MB");

        memoryCache = new ImageMemoryCache(this, cacheSize);
        pendingRequests = new ConcurrentHashMap<String, ImageRequest>();
        loadQueue = new PriorityBlockingQueue<String>();
        failedRequests = new ConcurrentHashMap<String, ImageRequest>();
        broadcastQueue = new ConcurrentLinkedQueue<ImageRequest>();

        loaderThreads = new LoaderThread[numThreads];
        for (int i = 0; i < loaderThreads.length; i++) {
            LoaderThread t = new LoaderThread();
            loaderThreads[i] = t;
            t.start();
        }
    }

    /**
     * Double-checked locking on the volatile instance means numThreads only takes effect on the
     * first call; later calls return the existing manager.
     */
    public static ImageCacheManager getInstance(Context context, int numThreads) {
        if (instance == null) {
            synchronized (ImageCacheManager.class) {
                if (instance == null) {
                    instance = new ImageCacheManager(numThreads);
                }
            }
        }

        ImageCacheManager.context = context.getApplicationContext();
        return instance;
    }

    public static void setMaxSize(int maxSize) {
        ImageCacheManager.maxSize = maxSize;
    }

    /**
     * Accepts only type "image" with subtype png, jpg, jpeg, gif or bmp, compared exactly with
     * equals; a null type returns false.
     */
    public static boolean isSupportedImage(MimeType type) {
        boolean result = false;

        if (type != null) {
            String mainType = type.getType();
            String subType = type.getSubtype();

            if ("image".equals(mainType)) {
                if ("png".equals(subType)) {
                    result = true;
                } else if ("jpg".equals(subType)) {
                    result = true;
                } else if ("jpeg".equals(subType)) {
                    result = true;
                } else if ("gif".equals(subType)) {
                    result = true;
                } else if ("bmp".equals(subType)) {
                    result = true;
                }
            }
        }

        return result;
    }


    /**
     * Tries memoryCache, then the disk cache under the request's disk key, then decodes from the
     * URI; a decoded result is written to the disk cache but not to memoryCache.
     */
    private Bitmap loadBitmap(ImageRequest request) {
        Bitmap result = memoryCache.get(request.toString());
        if (result == null) {
            result = BitmapLoader.getCachedBitmap(context, request.getDiskKey());
            if (result == null) {
                int sampleSize = BitmapLoader.computeSampleSizeForSource(
                        request.getUri(), request.getQuality(), request
                        .getCropMode(), request.getReqHeight(), request
                        .getReqWidth(), request.isCacheable(), request
                        .isFadeIn());
                boolean retry = true;
                // Retry with a coarser sample size each time decoding runs out of memory
                while (retry) {
                    try {
                        Bitmap bitmap = null;
                        bitmap = BitmapLoader.decodeBitmap(context, request.getUri(),
                                request.getCropMode(), request.getQuality(), request.isCacheable(),
                                sampleSize, maxSize,
                                request.isFadeIn(), request.isProgressive());
                        result = BitmapLoader.scaleAndRotateBitmap(bitmap, request.getReqWidth(), request.getReqHeight(),
                                request.getScaleType(), request.getAspectRatio());
                        // When scaling produced a new bitmap, the decoded source is recycled; when
                        // it returned the same object, recycling it would destroy the result.
                        if (bitmap != null && result != bitmap) {
                            bitmap.recycle();
                        }
                        BitmapLoader.putBitmapInCache(context, result, request.getDiskKey());
                        retry = false;
                    } catch (OutOfMemoryError err) {
                        System.gc();
                        // Each OutOfMemoryError doubles the sample size before retrying, for
                        // example 2 then 4 then 8, so every attempt decodes a smaller bitmap.
                        sampleSize = sampleSize * 2;
                        Logger.logDebug("OOM Error: Increasing sampleSize by factor of 2");
                    }
                }
            }
        }

        return result;
    }

    private void queueRequest(ImageRequest request) {
        // Holding the lock keeps the cache check, map put and queue add together against other
        // queueRequest calls.
        synchronized (this) {

            if (memoryCache.get(request.toString()) == null) {
                // A duplicate request replaces the earlier map entry, and its key is queued a
                // second time; the second take finds no pending entry and is skipped.
                pendingRequests.put(request.toString(), request);

                loadQueue.add(request.toString());
            }
        }
    }

    private void scheduleBroadcast(final ImageRequest request) {
        // Queued and checked on the main thread, where the broadcaster also runs.
        handler.post(new Runnable() {
            @Override
            public void run() {
                broadcastQueue.offer(request);
                // Only the first completion after a drain schedules a broadcaster; the broadcaster
                // resets broadcastTask to null once the queue is empty.
                if (broadcastTask == null) {
                    broadcastTask = new CacheBroadcaster(ImageCacheManager.this);
                    handler.postDelayed(broadcastTask, broadcastDelay);
                }
            }
        });
    }

    private class LoaderThread extends Thread {
        private volatile boolean stopRequested = false;

        @Override
        public void run() {
            Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
            Logger.reset();
            long tid = Thread.currentThread().getId();
            if (Logger.isLoggable(Log.VERBOSE)) {
                Logger.logVerbose("Thread started: " + tid);
            }

            while (true) {
                String request;
                try {
                    request = loadQueue.take();
                } catch (InterruptedException err) {
                    // An interrupt ends the thread only when stopRequested is set; otherwise the
                    // thread goes back to waiting on the queue.
                    if (stopRequested) {
                        java.lang.StringBuilder sb = new StringBuilder();
                        sb.append(tid).append(" Thread stopping");
                        Logger.logTrace(sb.toString());
                        return;
                    } else {
                        continue;
                    }
                }

                ImageRequest imgReq = null;

                if (pendingRequests.containsKey(request)) {
                    // remove returns null if another loader thread or cancelRequest took the entry
                    // after containsKey, and the null check below then skips the key.
                    imgReq = pendingRequests.remove(request);
                }

                if (imgReq != null) {
                    Bitmap result = null;
                    try {
                        result = loadBitmap(imgReq);
                    } catch (SecurityException e) {
                        // A SecurityException is logged and leaves result null, so the request is
                        // recorded as failed and still broadcast.
                        Mint.logException(e);
                    }

                    if (result != null) {
                        memoryCache.put(imgReq.toString(), result);
                    } else {
                        imgReq.failed = true;
                        failedRequests.put(imgReq.toString(), imgReq);
                    }

                    scheduleBroadcast(imgReq);
                }

            }
        }
    }

    /**
     * With queueOnly a cache miss returns null and the image arrives later through the broadcast;
     * otherwise the bitmap is loaded on the calling thread and not added to memoryCache.
     */
    public Bitmap getBitmap(ImageRequest request, boolean queueOnly) {
        Bitmap result = memoryCache.get(request.getCacheKey());

        if (result == null) {
            Logger.logVerbose("Memory LRU Cache Miss");

            if (queueOnly) {
                queueRequest(request);
            } else {
                result = loadBitmap(request);
            }
        } else {
            Logger.logVerbose("Memory LRU Cache Hit");
        }

        return result;
    }

    /**
     * Returns true if the key was found in either pendingRequests or loadQueue; a request already
     * taken by a loader thread keeps loading.
     */
    public boolean cancelRequest(ImageRequest request) {
        boolean result = false;
        String key = request.toString();

        if (pendingRequests.containsKey(key)) {
            pendingRequests.remove(key);
            result = true;
            Logger.logPair("bp.uri", request.getUri());
        }

        if (loadQueue.contains(key)) {
            loadQueue.remove(key);
            result = true;
            Logger.logPair("bp.uri", request.getUri());
        }

        return result;
    }
}
