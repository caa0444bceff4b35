package com.selteza.android.mediaplayer.audio;

import android.os.Build;

/**
 * Responsible for providing the correct audio track selector strategy based on the API level of the
 * device.
 */
public class AudioTrackSelectorFactory {
  /**
   * Returns null below API 16, so callers must handle a missing selector.
   */
  public static AudioTrackSelector create() {

    //multiple audio tracks are only supported from api 16 on.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
      return new MediaPlayerAudioTrackSelector();
    } else {
      return null;
    }
  }
}
