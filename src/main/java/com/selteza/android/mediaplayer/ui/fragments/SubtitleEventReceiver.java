/*
 * Broadcast receiver that maps subtitle actions onto the remote control fragment. A loaded action
 * applies the file named in the subtitle_file_name extra, and a disable action applies null. The
 * increase and decrease actions pass their own action string to changeSubtitleFont. Each branch
 * logs before it acts, and any other action is ignored.
 */
package com.selteza.android.mediaplayer.ui.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.selteza.android.logging.Logger;

class SubtitleEventReceiver extends BroadcastReceiver {

    final RemoteControlFragment fragment;

    SubtitleEventReceiver(RemoteControlFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if ("com.selteza.android.subtitle.loaded".equals(intent.getAction())) {
            // Determine the file details and load the subtitle
            String subtitleFileName = intent.getStringExtra("subtitle_file_name");
            Logger.logInfo("Subtitles loaded for chromecast playback");
            Logger.logInfo("Subtitle file: " + subtitleFileName);
            fragment.applySubtitleFile(subtitleFileName);
        } else if ("com.selteza.android.subtitle.disable".equals(intent.getAction())) {
            Logger.logInfo("Subtitles disabled for chromecast playback.");
            fragment.applySubtitleFile(null);
        } else if ("com.selteza.android.subtitle.increase".equals(intent.getAction())) {
            Logger.logInfo("Subtitles font increased");
            fragment.changeSubtitleFont("com.selteza.android.subtitle.increase");
        } else if ("com.selteza.android.subtitle.decrease".equals(intent.getAction())) {
            Logger.logInfo("Subtitles font decreased");
            fragment.changeSubtitleFont("com.selteza.android.subtitle.decrease");
        }
    }
}
