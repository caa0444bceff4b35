/*
 * Local storage source that cannot be disabled. It also serves as the IUSBContainer handed to a
 * MediaContentsUSB scan thread along with the content resolver, context and audio interface. Each
 * population replaces the children with three disabled roots, for audio, video and picture, then
 * starts the scan. The two-argument PopulateChildren runs asynchronously;
 * PopulateChildrenSynchronous passes a null audio interface and waits for the scan.
 */
package com.selteza.android.structure;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;

import com.selteza.android.constants.Constants;
import com.selteza.android.mediaplayer.R;
import com.selteza.android.mediaplayer.interfaces.IUSBContainer;
import com.selteza.android.playback.AudioSInterface;
import com.selteza.android.threads.MediaContentsUSB;

import java.util.Vector;

public class MediaSourceUSB extends MediaSource implements IUSBContainer {

	/**
	 * Each constructor ends with flow path ROOT_SOURCE and display name "Local" unless one is
	 * given.
	 */
	public MediaSourceUSB(){
		this(Constants.MEDIA_TYPE.UNKNOWN , "Local");
		this.setFlowPath(Constants.MEDIA_PATHS.ROOT_SOURCE);
	}
	
	public MediaSourceUSB(Constants.MEDIA_TYPE mediaType){
		this(mediaType,"Local");
		this.setFlowPath(Constants.MEDIA_PATHS.ROOT_SOURCE);
	}
	
	public MediaSourceUSB(Constants.MEDIA_TYPE mediaType, String displayName) {
		setMediaType(mediaType);
		setDisplayName(displayName);
		this.setFlowPath(Constants.MEDIA_PATHS.ROOT_SOURCE);
	}//MediaSourceUSB

	@Override
	public boolean canBeDisabled(){
		return false;
	}	
	
	public void PopulateChildren(Context context, AudioSInterface audioInt) {
		this.PopulateChildren(context,audioInt,true);
	}
	
	@Override
	public void PopulateChildrenSynchronous(Context context) {
		this.PopulateChildren(context,null,false);
	}
	
	/**
	 * The three roots are added at once, while the content scan runs on a separate thread, which
	 * a synchronous call waits for.
	 */
	public void PopulateChildren(Context context, AudioSInterface audioInt, boolean loadAsync) {
		
		ContentResolver cr = context.getContentResolver();
		
		resetSubItems();
		Intent intentUpdate = new Intent(
				"Media_object_updated");
		intentUpdate.putExtra("ID", this.getID());
		resetSubItems();
		Vector<MediaObject> items = getSubItems();
		
		// Roots are added in the fixed order audio, video, picture and all start disabled.
		MediaUSBRoot audio = new MediaUSBRoot(Constants.MEDIA_TYPE.AUDIO);
		audio.setEnabled(false);
		items.add(audio);
		
		MediaUSBRoot video = new MediaUSBRoot(Constants.MEDIA_TYPE.VIDEO);
		video.setEnabled(false);
		items.add(video);
		
		MediaUSBRoot image = new MediaUSBRoot(Constants.MEDIA_TYPE.PICTURE);
		image.setEnabled(false);
		items.add(image);
		
		Thread usbthread = new Thread(new MediaContentsUSB(
				this,
				cr, context, audioInt));
					
		// With loadAsync the broadcast and sourceCompleted below run right after the thread
		// starts, before the scan has finished; without it they wait for the scan.
		usbthread.start();
		if (!loadAsync) {
			try {
				// If the wait is interrupted, the stack trace is printed and the broadcast and
				// completion still follow.
				usbthread.join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		context.sendBroadcast(intentUpdate);
		// The count passed is always 3, the number of roots, not anything the scan found.
		sourceCompleted(null, items.size());
	}// PopulateChildren
	
	@Override
	public int getDefaultImageResource() {
		return R.drawable.ic_sdcard;
	}
	
	@Override
	public boolean populatesChildrenImmediately() {
		return true;
	}
	
	@Override
	public void sourceCompleted(String deviceid, int totalMatches) {
		if( mStatusListener != null )
			mStatusListener.onPopulateCompleted();
		// Completion is flagged even without a status listener, and cancellation below does the
		// same.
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

}// MediaSourceUSB
