package com.selteza.android.playback.session;

import android.app.PendingIntent;
import android.media.RemoteControlClient;

/**
 * The lock-screen and media-button session of a playing service (AudioService, PlaybackService):
 * a RemoteControlClient whose media-button intent goes to the service's receiver. Transport flags,
 * play state and metadata (editMetadata(false).putString/putBitmap/apply) are the platform's.
 */
public class MediaSession extends RemoteControlClient {

	public MediaSession(PendingIntent mediaButtonIntent) {
		super(mediaButtonIntent);
	}
}
