/*
 * Sorts the playlist that matches the given item's media type. Audio goes through the audio
 * interface with the item's parcel UUID, pictures and videos go through their own playback
 * controllers, and any other type is ignored.
 */
package com.selteza.android.source;

import android.util.Log;

import com.selteza.android.playback.AudioSInterface;
import com.selteza.android.playback.PlaybackManager;
import com.selteza.android.structure.MediaObject;

public class CommonUtils {
    public static void SortPlaylist(
            MediaObject current,
            AudioSInterface audio_interface,
            PlaybackManager.PlaybackController image_controller,
            PlaybackManager.PlaybackController video_controller) {

        switch (current.getMediaType()) {
            case AUDIO:
                try
                {
                    audio_interface.sortPlaylist(current.getParcelUuid());
                }
                catch (Exception e)
                {
                    // A failing audio call is logged and swallowed, so the caller cannot tell that
                    // the sort did not happen.
                    Log.e(">>Service Error", "<< SortPlaylist");
                }
                break;
            case PICTURE:
                image_controller.SortPlaylist();
                break;
            case VIDEO:
                video_controller.SortPlaylist();
                break;
            default:
                break;
        }
    }
}
