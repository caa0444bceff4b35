/*
 * Estimates a frame rate by passing a local file stream, or an http(s) URL stream, to the
 * org.d.a.a.c parser and returning 1e9 divided by field j of the result. Exceptions are logged,
 * and they or a non-positive j give SubtitleManager.defaultFrameRate. An opened stream is closed
 * in finally.
 */
package com.selteza.android.framerate;

import com.selteza.android.logging.Logger;
import com.selteza.android.p.subtitle.SubtitleManager;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class Mp4FrameRateReader implements FrameRateReader {

    @Override
    public double readFrameRate(String path) {
        InputStream stream = null;
        try {
            if(path.startsWith("http"))
            {
                URL url = new URL(path);
                stream = url.openStream();
            } else {
                stream = new FileInputStream(path);
            }

            org.d.a.a.c parser = new org.d.a.a.c(stream);
            org.d.a.a.d box = parser.a(org.d.a.a.d.a);
            // Example: j of 40,000,000 gives 1 / 0.04 = 25.0, while zero or a negative value skips
            // the division.
            if (box.j > 0)
                return 1.0 / (box.j / 1e9);


        } catch (IOException e) {
            Logger.logError("IO Exception - readFrameRate", e);
        } catch (Exception e) {
            Logger.logError("General Exception - readFrameRate", e);
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                    Logger.logError("IO Exception - readFrameRate", e);
                }
            }
        }

        return SubtitleManager.defaultFrameRate;
    }
}
