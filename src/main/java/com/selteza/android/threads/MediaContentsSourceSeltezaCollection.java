/*
 * Loads the stored collections of one media type into the parent node. run gets a retrieve-all
 * behaviour for the type from CollectionsFactory and appends each returned item to the parent's
 * sub-items. For each item it also sets the parent's audio, video or picture flag. It then
 * broadcasts a "Media_object_updated" intent carrying the parent ID, offset 0 and the item count.
 * Finally it reports completion through IMediaContainer.sourceCompleted, which requires the parent
 * to implement that interface.
 */
package com.selteza.android.threads;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.os.Process;

import com.selteza.android.constants.Constants;
import com.selteza.android.mediaplayer.interfaces.IMediaContainer;
import com.selteza.android.playback.AudioSInterface;
import com.selteza.android.structure.MediaObject;
import com.selteza.android.structure.collections.CollectionRetreiveAllCollectionsBehavior;
import com.selteza.android.structure.collections.CollectionsFactory;

import java.util.List;
import java.util.Vector;

// Thread object to populate the stored collections of one media type
public class MediaContentsSourceSeltezaCollection implements Runnable {
	
	String TAG = MediaContentsSourceSeltezaCollection.class.getName();


	MediaObject parent = null;
	ContentResolver resolver;
	Context context = null;
	AudioSInterface audioInt = null;
	/**
	 * Decides both which retrieve behaviour is built and which has-media flag on the parent is
	 * set.
	 */
	Constants.MEDIA_TYPE type = null;
	
	public MediaContentsSourceSeltezaCollection(MediaObject root, Constants.MEDIA_TYPE type, ContentResolver resolver, Context context) {
		this.parent = root;
		this.resolver = resolver;
		this.context = context;
		this.type = type;
	}

	@Override
	public void run() {
		
		Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

		Intent intentUpdate = new Intent("Media_object_updated");

		intentUpdate.putExtra( "ID", parent.getID() );

		CollectionsFactory collectionsFactory = new CollectionsFactory();
		CollectionRetreiveAllCollectionsBehavior retreiveAllBehavior = collectionsFactory.createRetreiveAllCollectionsBehavior(type);
		List<MediaObject> itemList = retreiveAllBehavior.retreiveAll(context);

		Vector<MediaObject> subItems = parent.getSubItems();		
		
		// The flag is set inside the loop, so an empty list leaves all three flags as they were.
		for (MediaObject item : itemList) {
			switch(type) {
				case AUDIO:
				parent.hasAudio = true;
				break;
				case VIDEO:
				parent.hasVideo = true;
				break;
				case PICTURE:
				parent.hasPictures = true;
				break;
			}
			subItems.add(item);
		}
		
		// Example: three collections give offset 0 and size 3; offset stays 0 even if the parent
		// already had sub-items before this run.
		intentUpdate.putExtra("offset", 0);
		intentUpdate.putExtra("size", itemList.size());
		
		// Sent before sourceCompleted, so receivers may see the update before the parent reports
		// completion.
		context.sendBroadcast(intentUpdate); // Send the message to the UI


		((IMediaContainer) parent).sourceCompleted( "VIDEONCOLLECTION", itemList.size() );
	}	
}
