/*
 * Receives pages of Picasa photo entries for one folder and keeps those whose MIME type lacks
 * image as video items. Each kept item is added to results, queued on the PlaybackManager video
 * queue under the folder's parcel UUID, and marks the folder playable.
 */
package com.selteza.android.browse;

import android.content.Intent;

import com.google.api.services.picasa.model.PhotoEntry;
import com.selteza.android.constants.MediaConstants;
import com.selteza.android.constants.MediaConstants.MediaType;
import com.selteza.android.mediaplayer.interfaces.PlayerController;
import com.selteza.android.playback.PlaybackManager;
import com.selteza.android.structure.MediaItem;
import com.selteza.android.structure.MediaObject;

import java.util.List;
import java.util.Vector;

final class VideoPhotoCallback implements PicasaSource.Listener<PhotoEntry> {

	final PicasaSource source;
	final MediaType mediaType;
	final Vector results;
	final MediaObject item;
	final Intent intent;
	/**
	 * Total entries received across pages, including images and entries skipped after a stop;
	 * onComplete reports it through showError after a final broadcast.
	 */
	int count;

	VideoPhotoCallback(PicasaSource source, MediaType mediaType, Vector results, MediaObject item, Intent intent) {
		this.source = source;
		this.mediaType = mediaType;
		this.results = results;
		this.item = item;
		this.intent = intent;
		this.count = 0;
	}

	@Override
	public void onError()
	{
	}

	@Override
	public void onComplete()
	{
		source.context.sendBroadcast(intent);
		((PlayerController)item).showError(MediaConstants.PICASA_SOURCE_ID, count);
	}

	@Override
	public void onPage(List<PhotoEntry> photos)
	{
		count += photos.size();
		for(PhotoEntry photo : photos) {
			// After a stop the remaining entries of this page are not added, but the broadcast
			// below still runs.
			if (source.shouldStop()) break;
			if (!photo.getMimeType().contains("image")) {
				MediaItem mediaItem = source.createMediaItem(photo, mediaType, null);
				results.add(mediaItem);
				PlaybackManager.getInstance(source.context).video().enqueue(mediaItem, item.getParcelUuid());
				item.playable = true;
			}
		}
		source.context.sendBroadcast(intent);
	}

}
