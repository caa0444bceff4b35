/*
 * Fills one level of a date tree of pictures or videos from the media store: year folders, months
 * in a year, days in a month, and items in a day, with an "all items" list at each level. The
 * first switch picks the MediaStoreQueryWrapper query from the parent's flow path. The second
 * switch adds an "All" MediaContainerUSB at index 0 for the date-root, year and month levels only.
 * The entry's path is the matching _ALL path and keeps the ROOT_SOURCE_ prefix when the parent has
 * it. Day and _ALL levels get no extra entry.
 */
package com.selteza.android.threads;

import android.content.ContentResolver;
import android.content.Context;
import android.os.Process;

import com.selteza.android.constants.Constants;
import com.selteza.android.playback.AudioSInterface;
import com.selteza.android.source.MediaStoreQueryWrapper;
import com.selteza.android.structure.MediaContainer;
import com.selteza.android.structure.MediaContainerUSB;
import com.selteza.android.structure.MediaObject;

// Thread object to populate pictures or videos grouped by date
public class MediaContentsSourceByDate implements Runnable {
	
	MediaObject parent = null;
	MediaStoreQueryWrapper wrapper = null;
	ContentResolver resolver;
	Context context = null;
	String TAG = MediaContentsSourceByDate.class.getName();
	/**
	 * Handed as-is to each wrapper query; this class never reads it itself.
	 */
	boolean mAsyncLoad = false;

	public MediaContentsSourceByDate(MediaObject root, ContentResolver resolver, Context context, AudioSInterface audioInt, boolean asyncLoad) {
		this.parent = root;
		this.resolver = resolver;
		wrapper = new MediaStoreQueryWrapper( context, audioInt);
		this.context = context;
		mAsyncLoad = asyncLoad;
	}

	@Override
	public void run() {
		
		// Lowers the priority of whichever thread calls run.
		Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

		// Each level has four paths, picture or video and root or source, and all four run the
		// same query.
		switch (this.parent.getFlowPath()) {
		case ROOT_PICTURE_BY_DATE:
		case ROOT_VIDEO_BY_DATE:
		case ROOT_SOURCE_PICTURE_BY_DATE:
		case ROOT_SOURCE_VIDEO_BY_DATE:

			// The top date node gets one folder per year.
			wrapper.GetFoldersbyYear(this.resolver, this.parent, mAsyncLoad );
			break;
			
		case ROOT_PICTURE_BY_DATE_ALL:
		case ROOT_VIDEO_BY_DATE_ALL:
		case ROOT_SOURCE_PICTURE_BY_DATE_ALL:
		case ROOT_SOURCE_VIDEO_BY_DATE_ALL:
			wrapper.GetAllItemsByDate(this.resolver, this.parent, mAsyncLoad );
			break;
		case ROOT_PICTURE_BY_DATE_BY_YEAR:
		case ROOT_VIDEO_BY_DATE_BY_YEAR:
		case ROOT_SOURCE_PICTURE_BY_DATE_BY_YEAR:
		case ROOT_SOURCE_VIDEO_BY_DATE_BY_YEAR:
			wrapper.GetFoldersbyMonthInYear(this.resolver, this.parent, mAsyncLoad );
			break;
		case ROOT_PICTURE_BY_DATE_BY_YEAR_BY_MONTH:
		case ROOT_VIDEO_BY_DATE_BY_YEAR_BY_MONTH:
		case ROOT_SOURCE_PICTURE_BY_DATE_BY_YEAR_BY_MONTH:
		case ROOT_SOURCE_VIDEO_BY_DATE_BY_YEAR_BY_MONTH:
			wrapper.GetFoldersbyDayInMonth(this.resolver, this.parent, mAsyncLoad );
			break;
		case ROOT_PICTURE_BY_DATE_BY_YEAR_BY_MONTH_BY_DAY:
		case ROOT_VIDEO_BY_DATE_BY_YEAR_BY_MONTH_BY_DAY:
		case ROOT_SOURCE_PICTURE_BY_DATE_BY_YEAR_BY_MONTH_BY_DAY:
		case ROOT_SOURCE_VIDEO_BY_DATE_BY_YEAR_BY_MONTH_BY_DAY:
			wrapper.GetItemsInDay(this.resolver, this.parent, mAsyncLoad );
			break;
		// _ALL paths are reached through the "All" entries created below, for example
		// ..._BY_YEAR_BY_MONTH_ALL from a month-level parent.
		case ROOT_PICTURE_BY_DATE_BY_YEAR_BY_MONTH_ALL:
		case ROOT_VIDEO_BY_DATE_BY_YEAR_BY_MONTH_ALL:
		case ROOT_SOURCE_PICTURE_BY_DATE_BY_YEAR_BY_MONTH_ALL:
		case ROOT_SOURCE_VIDEO_BY_DATE_BY_YEAR_BY_MONTH_ALL:
			wrapper.GetAllItemsInMonth(this.resolver, this.parent, mAsyncLoad );
			break;
		case ROOT_PICTURE_BY_DATE_BY_YEAR_ALL:
		case ROOT_VIDEO_BY_DATE_BY_YEAR_ALL:
		case ROOT_SOURCE_PICTURE_BY_DATE_BY_YEAR_ALL:
		case ROOT_SOURCE_VIDEO_BY_DATE_BY_YEAR_ALL:
				wrapper.GetAllItemsInYear(this.resolver, this.parent, mAsyncLoad );
			break;
		default:
			// Nothing to do
			break;
		}
		
		// Stays null for day and _ALL paths and for media types other than PICTURE and VIDEO, so
		// nothing is inserted for them.
		MediaContainerUSB media = null;


		// Now put an "All" at the top of each Year/Month list
		// but don't do it for the ALL container, we want to keep that as is
		switch (this.parent.getFlowPath()) {
		case ROOT_PICTURE_BY_DATE:
		case ROOT_VIDEO_BY_DATE:
		case ROOT_SOURCE_PICTURE_BY_DATE:
		case ROOT_SOURCE_VIDEO_BY_DATE:
			// The entry's media type comes from the parent's media type; the flow path only
			// decides between the source and non-source _ALL path.
			switch (this.parent.getMediaType()) {
			case PICTURE:
				media = new MediaContainerUSB(Constants.MEDIA_TYPE.PICTURE, Constants.MEDIA_CONTAINER_TYPE.ALL);
				// Example: a ROOT_SOURCE_PICTURE_BY_DATE picture parent gets
				// ROOT_SOURCE_PICTURE_BY_DATE_ALL, which is routed to GetAllItemsByDate when
				// filled; a ROOT_PICTURE_BY_DATE parent gets ROOT_PICTURE_BY_DATE_ALL.
				if( this.parent.getFlowPath() == Constants.MEDIA_PATHS.ROOT_SOURCE_PICTURE_BY_DATE )
					media.setFlowPath( Constants.MEDIA_PATHS.ROOT_SOURCE_PICTURE_BY_DATE_ALL );
				else
					media.setFlowPath( Constants.MEDIA_PATHS.ROOT_PICTURE_BY_DATE_ALL );
				break;
			case VIDEO:
				media = new MediaContainerUSB(Constants.MEDIA_TYPE.VIDEO, Constants.MEDIA_CONTAINER_TYPE.ALL);
				if( this.parent.getFlowPath() == Constants.MEDIA_PATHS.ROOT_SOURCE_VIDEO_BY_DATE )
					media.setFlowPath( Constants.MEDIA_PATHS.ROOT_SOURCE_VIDEO_BY_DATE_ALL );
				else 
					media.setFlowPath( Constants.MEDIA_PATHS.ROOT_VIDEO_BY_DATE_ALL );
				break;
			}
			break;
		// Year level: the entry's ..._BY_YEAR_ALL path routes it to GetAllItemsInYear, listing
		// every item of that year.
		case ROOT_PICTURE_BY_DATE_BY_YEAR:
		case ROOT_VIDEO_BY_DATE_BY_YEAR:
		case ROOT_SOURCE_PICTURE_BY_DATE_BY_YEAR:
		case ROOT_SOURCE_VIDEO_BY_DATE_BY_YEAR:
			switch (this.parent.getMediaType()) {
				case PICTURE:
					media = new MediaContainerUSB(Constants.MEDIA_TYPE.PICTURE, Constants.MEDIA_CONTAINER_TYPE.ALL);
					if ( this.parent.getFlowPath() == Constants.MEDIA_PATHS.ROOT_SOURCE_PICTURE_BY_DATE_BY_YEAR )
						media.setFlowPath( Constants.MEDIA_PATHS.ROOT_SOURCE_PICTURE_BY_DATE_BY_YEAR_ALL );
					else 
						media.setFlowPath( Constants.MEDIA_PATHS.ROOT_PICTURE_BY_DATE_BY_YEAR_ALL );
					break;
				case VIDEO:
					media = new MediaContainerUSB(Constants.MEDIA_TYPE.VIDEO, Constants.MEDIA_CONTAINER_TYPE.ALL);
					if( this.parent.getFlowPath() == Constants.MEDIA_PATHS.ROOT_SOURCE_VIDEO_BY_DATE_BY_YEAR )
						media.setFlowPath( Constants.MEDIA_PATHS.ROOT_SOURCE_VIDEO_BY_DATE_BY_YEAR_ALL );
					else
						media.setFlowPath( Constants.MEDIA_PATHS.ROOT_VIDEO_BY_DATE_BY_YEAR_ALL );
					break;
			}
			break;
		// Month level: the entry's ..._BY_YEAR_BY_MONTH_ALL path routes it to GetAllItemsInMonth.
		case ROOT_PICTURE_BY_DATE_BY_YEAR_BY_MONTH:
		case ROOT_VIDEO_BY_DATE_BY_YEAR_BY_MONTH:
		case ROOT_SOURCE_PICTURE_BY_DATE_BY_YEAR_BY_MONTH:
		case ROOT_SOURCE_VIDEO_BY_DATE_BY_YEAR_BY_MONTH:
			switch (this.parent.getMediaType()) {
				case PICTURE:
					media = new MediaContainerUSB(Constants.MEDIA_TYPE.PICTURE, Constants.MEDIA_CONTAINER_TYPE.ALL);
					if( this.parent.getFlowPath() == Constants.MEDIA_PATHS.ROOT_SOURCE_PICTURE_BY_DATE_BY_YEAR_BY_MONTH )
						media.setFlowPath( Constants.MEDIA_PATHS.ROOT_SOURCE_PICTURE_BY_DATE_BY_YEAR_BY_MONTH_ALL );
					else
						media.setFlowPath( Constants.MEDIA_PATHS.ROOT_PICTURE_BY_DATE_BY_YEAR_BY_MONTH_ALL );
					break;
				case VIDEO:
					media = new MediaContainerUSB(Constants.MEDIA_TYPE.VIDEO, Constants.MEDIA_CONTAINER_TYPE.ALL);
					if( this.parent.getFlowPath() == Constants.MEDIA_PATHS.ROOT_SOURCE_VIDEO_BY_DATE_BY_YEAR_BY_MONTH )
						media.setFlowPath( Constants.MEDIA_PATHS.ROOT_SOURCE_VIDEO_BY_DATE_BY_YEAR_BY_MONTH_ALL );
					else
						media.setFlowPath( Constants.MEDIA_PATHS.ROOT_VIDEO_BY_DATE_BY_YEAR_BY_MONTH_ALL );
					break;
			}
			break;
			
		}				
		
		if (media != null) {
			media.setDisplayName("All"); // !TODO Add resources to all supported languages
			// Only the USB grouping key is copied; the cast throws ClassCastException if the
			// parent is not a MediaContainer.
			media.setUSBGroupingKey(((MediaContainer) parent).getUSBGroupingKey());
			// Index 0 puts "All" ahead of the year, month or day folders the query added.
			parent.getSubItems().add(0, media);
		}
	}
}
