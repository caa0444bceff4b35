/*
 * Maps each detailed media category to a store kind: video items and albums give VIDEO, photo
 * items and albums give PICTURE, and the five music categories give AUDIO.
 */
package com.selteza.android.rmms.mediatype;

import com.selteza.android.constants.MediaConstants.MediaType;
import com.selteza.android.rmms.type.MediaTypes.MediaCategory;

public class MediaTypeMapper{
  public static MediaType toStoreKind(MediaCategory kind)
  {
    switch ( kind )
    {
      case VIDEO_VIDEO:
      case VIDEO_ALBUM:
        return MediaType.VIDEO;
      case PHOTO_PHOTO:
      case PHOTO_ALBUM:
        return MediaType.PICTURE;
      case MUSIC_SONG:
      case MUSIC_ARTIST:
      case MUSIC_ALBUM:
      case MUSIC_GENRE:
      case MUSIC_PLAYLIST:
        return MediaType.AUDIO;
      case UNKNOWN:
        return MediaType.UNKNOWN;
    }
    // Only a category with no case reaches this line; a null argument throws in the switch first.
    return MediaType.UNKNOWN;

  }
}
