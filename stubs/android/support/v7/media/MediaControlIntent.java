/*
 * Stand-in for the mediarouter-v7 class android.support.v7.media.MediaControlIntent: the control
 * categories that media routes advertise in their control filters. This is a stand-in, not the real
 * library.
 */
package android.support.v7.media;

public final class MediaControlIntent {
    /** Routes that play audio from this device (the default route has it). */
    public static final String CATEGORY_LIVE_AUDIO = "android.media.intent.category.LIVE_AUDIO";
    /** Routes that show video from this device (the default route has it). */
    public static final String CATEGORY_LIVE_VIDEO = "android.media.intent.category.LIVE_VIDEO";
    /** Routes that play media on a remote player. */
    public static final String CATEGORY_REMOTE_PLAYBACK = "android.media.intent.category.REMOTE_PLAYBACK";

    private MediaControlIntent() {
    }
}
