/*
 * Holds the parameters of one image load and derives two keys from them. getCacheKey, which
 * toString also returns, keys the memory cache, the pending map, the load queue and the
 * broadcasts. getDiskKey keys the on-disk cache and uses fewer fields, so requests that differ
 * only in scale type, quality, crop mode, format, fade-in or progressive share one disk entry.
 * Both keys are computed lazily once under the object's lock.
 */
package com.selteza.android.imagecache;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;

import com.selteza.android.dlnaserver.HexDigest;
import com.selteza.android.imagecache.ImageCacheManager.ScaleType;
import com.selteza.android.constants.MediaConstants;

public class ImageRequest {

    private String uri;
    private int reqWidth;
    private int reqHeight;
    private ScaleType scaleType;
    private MediaConstants.MediaType cropMode;
    private MediaConstants.SourceType quality;
    private float aspectRatio;
    private boolean cacheable;
    private boolean fadeIn;
    private boolean progressive;
    private String cacheKey;
    private String diskKey;
    /**
     * Set by a loader thread when loading returns no bitmap; CacheBroadcaster reports its negation
     * as image_present.
     */
    public boolean failed = false;
    private MediaConstants.ItemKind format;

    public ImageRequest(String uri, int reqWidth, int reqHeight,
                        ScaleType scaleType, MediaConstants.MediaType cropMode, MediaConstants.SourceType quality,
                        float aspectRatio, boolean cacheable, MediaConstants.ItemKind format, boolean fadeIn, boolean progressive) {
        this.uri = uri;
        this.reqWidth = reqWidth;
        this.reqHeight = reqHeight;
        this.scaleType = scaleType;
        this.cropMode = cropMode;
        this.quality = quality;
        this.aspectRatio = aspectRatio;
        this.cacheable = cacheable;
        this.format = format;
        this.fadeIn = fadeIn;
        this.progressive = progressive;
    }

    public String getUri() {
        return uri;
    }

    public int getReqWidth() {
        return reqWidth;
    }

    public int getReqHeight() {
        return reqHeight;
    }

    public ScaleType getScaleType() {
        return scaleType;
    }

    public MediaConstants.MediaType getCropMode() {
        return cropMode;
    }

    public MediaConstants.SourceType getQuality() {
        return quality;
    }

    public float getAspectRatio() {
        return aspectRatio;
    }

    public boolean isCacheable() {
        return cacheable;
    }

    public boolean isFadeIn() {
        return fadeIn;
    }

    public boolean isProgressive() {
        return progressive;
    }

    public String getCacheKey() {
        if (cacheKey == null) {
            synchronized (this) {
                if (cacheKey == null) {
                    // Weighted sum of the fields, which wraps on int overflow; uri, scaleType,
                    // quality and cropMode must be non-null, while a null format contributes 1000.
                    // aspectRatio is truncated, so 1.5 and 1.9 both contribute 79979 × 1.
                    int result = uri.hashCode()
                            + (79939 * reqWidth)
                            + (79943 * reqHeight)
                            + (79967 * scaleType.ordinal())
                            + (79973 * quality.ordinal())
                            + (79979 * ((int) aspectRatio))
                            + (79987 * cropMode.ordinal())
                            + (79997 * (format == null ? 1000 : format.ordinal()))
                            + (79999 * (fadeIn ? 1 : 0))
                            + (80021 * (progressive ? 1 : 0));
                    StringBuilder sb = new StringBuilder(uri.length() + 12);
                    // The URI follows the decimal sum, so two requests can share a key only when
                    // both the URI and the sum match.
                    sb.append(result).append(uri);
                    cacheKey = sb.toString();
                }
            }
        }

        return cacheKey;
    }

    public String getDiskKey() {
        if (diskKey == null) {
            synchronized (this) {
                if (diskKey == null) {
                    StringBuilder sb = new StringBuilder(uri.length() + 36);
                    // For a 320×240 request with aspect ratio 1.78 on uri u, the hashed text is
                    // "320x240_1_u".
                    sb.append(reqWidth).append('x').append(reqHeight).append('_')
                            .append((int) aspectRatio).append('_').append(uri);

                    try {
                        diskKey = HexDigest.sha1Hex(sb.toString());
                    } catch (NoSuchAlgorithmException e) {
                        // If hashing fails, the unhashed text is used as the key.
                        diskKey = sb.toString();
                    } catch (UnsupportedEncodingException e) {
                        diskKey = sb.toString();
                    }
                }
            }
        }

        return diskKey;
    }

    @Override
    public String toString() {
        // Every map and queue that calls toString gets the cache key, matching getBitmap's direct
        // getCacheKey lookup.
        return getCacheKey();
    }
}
