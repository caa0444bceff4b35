/*
 * Picasa media source, always enabled, that builds its children synchronously. PopulateChildren
 * empties the sub-item list and adds enabled video and picture roots, in that order. It then
 * broadcasts "Media_object_updated" carrying this source's ID and calls sourceCompleted with the
 * item count, 2.
 */
package com.selteza.android.structure;

import android.content.Context;
import android.content.Intent;

import com.selteza.android.constants.Constants;
import com.selteza.android.mediaplayer.R;
import com.selteza.android.playback.AudioSInterface;

import java.util.Vector;

public class MediaSourcePicasa extends MediaSource {
	
	/**
	 * Each constructor ends with flow path ROOT_SOURCE, so every instance sits at the source
	 * level.
	 */
	public MediaSourcePicasa() {
		this(Constants.MEDIA_TYPE.UNKNOWN, "Picasa Source");
		this.setFlowPath(Constants.MEDIA_PATHS.ROOT_SOURCE);
	}
	
	public MediaSourcePicasa(Constants.MEDIA_TYPE mediaType){
		this(mediaType, "Picasa Source");
		this.setFlowPath(Constants.MEDIA_PATHS.ROOT_SOURCE);
	}
	
	public MediaSourcePicasa (Constants.MEDIA_TYPE mediaType, String displayName){
		setMediaType(mediaType);
		setDisplayName(displayName);
		this.setFlowPath(Constants.MEDIA_PATHS.ROOT_SOURCE);
	}
	
	@Override
	public boolean canBeDisabled(){
		return false;
	}
	
	public void PopulateChildren(Context context, AudioSInterface audioInt) {
		resetSubItems();
		Intent intentUpdate = new Intent(
				"Media_object_updated");
		intentUpdate.putExtra("ID", this.getID());
		resetSubItems();
		// Roots are appended to the live sub-item vector, not to a copy that is swapped in later.
		Vector<MediaObject> items = getSubItems();
		
		MediaPicasaRoot video = new MediaPicasaRoot(Constants.MEDIA_TYPE.VIDEO);
		video.setEnabled(true);
		items.add(video);

		MediaPicasaRoot image = new MediaPicasaRoot(Constants.MEDIA_TYPE.PICTURE);
		image.setEnabled(true);
		items.add(image);
		
		// The broadcast precedes sourceCompleted, and both run only after both roots are in place.
		context.sendBroadcast(intentUpdate);
		sourceCompleted(null, items.size());
	}
	
	@Override
	public int getDefaultImageResource() {
		return R.drawable.picasa_logo;
	}
	@Override
	public boolean populatesChildrenImmediately() {
		return true;
	}
	@Override
	public Constants.DEVICE_TYPE getDeviceType() {
		return Constants.DEVICE_TYPE.PICASA;
	}
	@Override
	public void sourceCompleted(String deviceid, int totalMatches) {
		if( mStatusListener != null )
			mStatusListener.onPopulateCompleted();
		// The completion flag is set even with no status listener registered; cancellation sets it
		// too.
		mIsSourcesCompleted = true;
	}
	@Override
	public void sourceCancelled() {
		if( mStatusListener != null )
			mStatusListener.onPopulateCancelled();
		mIsSourcesCompleted = true;
	}
	@Override
	public boolean isSourceCompleted() {
		return mIsSourcesCompleted;
	}
	
}//MediaSourcePicasa
