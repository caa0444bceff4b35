package com.selteza.android.mediaplayer.subtitles;

import android.os.Build;

import com.selteza.android.constants.MediaConstants;

/**
 * Responsible for providing the correct subtitle selector strategy based on the decoder used by
 * the player.
 */
public class SubtitleSelectorFactory {
  /**
   * Returns null for SW, unknown types, and HW below API 16. A null decoderType throws
   * NullPointerException at the switch.
   */
  public static SubtitleSelector create(MediaConstants.DecoderType decoderType) {
    SubtitleSelector subtitleSelector = null;
    switch (decoderType) {
      case HW:
        //subtitles are only supported from api 16 on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
          subtitleSelector = new MediaPlayerSubtitleSelector();
        }
        break;
      case SW:
        break;
      default:
        break;
    }
    return subtitleSelector;
  }
}
