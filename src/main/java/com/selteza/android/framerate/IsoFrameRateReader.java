/*
 * Reads an MP4-family file with the IsoFile parser and estimates frames per second as the chosen
 * track's sample count divided by the movie duration. Any failure, including a missing box, is
 * logged and yields SubtitleManager.defaultFrameRate. Once the file is opened, it is closed on
 * every path.
 */
package com.selteza.android.framerate;

import com.coremedia.iso.IsoFile;
import com.coremedia.iso.boxes.MediaBox;
import com.coremedia.iso.boxes.MediaInformationBox;
import com.coremedia.iso.boxes.TrackBox;
import com.selteza.android.logging.Logger;
import com.selteza.android.p.subtitle.SubtitleManager;

import java.io.IOException;

public class IsoFrameRateReader implements FrameRateReader {


    @Override
    public double readFrameRate(String path) {
        IsoFile isoFile = null;
        try {
            isoFile = new IsoFile(path);

            // Despite the name, this is the movie header duration in timescale units, which is why
            // the rate formula multiplies by the timescale.
            long lengthInSeconds =
                    isoFile.getMovieBox().getMovieHeaderBox().getDuration();

            // Counts the samples of the first video track, or of the first track if none is video.
            // A file with no tracks throws here, and the default rate is returned.
            TrackBox frameTrack = isoFile.getMovieBox().getBoxes(TrackBox.class).get(0);
            for (TrackBox track : isoFile.getMovieBox().getBoxes(TrackBox.class)) {
                if ("vide".equals(track.getMediaBox().getHandlerBox().getHandlerType())) {
                    frameTrack = track;
                    break;
                }
            }
            // The sample size box count is taken as the frame count, and only the first media box
            // and first media information box are read.
            long frameSamplesCount = frameTrack
                    .getBoxes(MediaBox.class)
                    .get(0).getBoxes(MediaInformationBox.class)
                    .get(0).getSampleTableBox().getSampleSizeBox()
                    .getSampleCount();

            long lengthInFrames = frameSamplesCount;

            // Example: 250 samples, timescale 1000 and duration 10000 give 250 * 1000 / 10000 =
            // 25.0.
            double fps = (double) lengthInFrames * ( isoFile.getMovieBox().getMovieHeaderBox().getTimescale()) / lengthInSeconds;

            isoFile.close();


            return fps;

        } catch (IOException e) {
            Logger.logError("IO Exception - readFrameRate", e);
        } catch (Exception e) {
            Logger.logError("General Exception - readFrameRate", e);
        } finally {
            // Runs after the explicit close as well, and close errors here are ignored, so the
            // computed or default value is still returned.
            if (isoFile != null) {
                try {
                    isoFile.close();
                } catch (Exception ignored) {
                }
            }
        }
        return SubtitleManager.defaultFrameRate;
    }
}
