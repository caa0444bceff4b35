/*
 * Sends a set_subtitle command for video with the subtitle's URL, on the thread that
 * CastChannel.sendSubtitleUri starts.
 */
package com.selteza.android.cast2;

import com.selteza.android.constants.MediaConstants.MediaType;

import org.json.JSONException;
import org.json.JSONObject;

class SubtitleUriTask implements Runnable {
    final CastChannel channel;
    final String uri;

    SubtitleUriTask(CastChannel channel, String uri) {
        this.channel = channel;
        this.uri = uri;
    }

    @Override
    public void run() {
        try {
            JSONObject metadata = new JSONObject();

            metadata.put("command", "set_subtitle");

            metadata.put("media_type", "video");

            // A null or blank URI is sent as an empty string rather than skipped.
            if (uri == null || uri.trim().isEmpty()) {
                metadata.put("uri", "");
            } else {
                // The UNKNOWN media type keeps resolveUri off the thumbnail branch, so a local
                // path is served with the same size query as media.
                metadata.put("uri", channel.resolveUri(uri, MediaType.UNKNOWN, false));
            }

            channel.sendMessage(metadata.toString());
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
    }
}
