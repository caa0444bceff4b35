/*
 * Sends a subtitle font size step to the receiver, on the thread that
 * CastChannel.sendSubtitleFontCommand starts.
 */
package com.selteza.android.cast2;

import org.json.JSONException;
import org.json.JSONObject;

class SubtitleFontTask implements Runnable {
    final CastChannel channel;
    final String command;

    SubtitleFontTask(CastChannel channel, String command) {
        this.channel = channel;
        this.command = command;
    }

    @Override
    public void run() {
        try {
            JSONObject metadata = new JSONObject();

            // The two command strings are matched ignoring case. Any other string throws a
            // JSONException, which the catch below prints, so nothing is sent.
            if (command.equalsIgnoreCase("com.selteza.android.subtitle.increase"))
            {
                metadata.put("command", "increase_subtitle_font");
            }
            else if (command.equalsIgnoreCase("com.selteza.android.subtitle.decrease"))
            {
                metadata.put("command", "decrease_subtitle_font");
            }
            else
            {
                throw new JSONException("Invalid argument");
            }

            channel.sendMessage(metadata.toString());
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
    }
}
