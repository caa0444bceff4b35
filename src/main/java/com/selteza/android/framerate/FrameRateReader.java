/*
 * Common contract for reading a media file's frame rate from a path.
 */
package com.selteza.android.framerate;

public interface FrameRateReader {
    public double readFrameRate(String path);
}
