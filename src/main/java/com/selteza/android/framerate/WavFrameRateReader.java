/*
 * Reads a 4-byte tag from a local file or an http(s) URL. For RIFF files it turns the 32-bit value
 * at bytes 32 to 35 into a rate. Other files and IOExceptions give
 * SubtitleManager.defaultFrameRate.
 */
package com.selteza.android.framerate;

import com.selteza.android.p.subtitle.SubtitleManager;

import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class WavFrameRateReader implements FrameRateReader {

    @Override
    public double readFrameRate(String path) {
        InputStream stream = null;
        try {
            // Only IOException is caught, so other exceptions propagate to the caller.
            if (path.startsWith("http")) {
                URL url = new URL(path);
                stream = url.openStream();
            } else {
                stream = new FileInputStream(path);
            }

            byte[] bytes = new byte[4];
            stream.read(bytes);

            if (new String(bytes).equals("RIFF")) {
                DataInputStream data = new DataInputStream(stream);
                // Skips the 28 bytes after the tag, so the next read starts at offset 32 from the
                // file start.
                data.readFully(new byte[28]);
                data.readFully(bytes);

                // microseconds per frame
                int frameRate = ByteBuffer.wrap(bytes).order(ByteOrder.nativeOrder()).getInt();
                stream.close();

                // Example: a stored value of 40000 gives 1000000 / 40000 = 25.0.
                return 1000000d / frameRate;
            }

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException ignored) {
                }
            }
        }
        return SubtitleManager.defaultFrameRate;
    }
}
