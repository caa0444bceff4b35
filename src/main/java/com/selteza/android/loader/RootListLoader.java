/*
 * Fills a browse node's children from the media store and, for the grouping levels, puts an "All"
 * entry at the front of the list. The constructor builds a MediaStoreHelper from the context and
 * keeps the resolver and refresh flag for later. run() first picks one helper load method from the
 * node's flow path. It then picks the matching _ALL flow path for the "All" entry. Results are
 * written into the root node's own sub-item list.
 */
package com.selteza.android.loader;

import android.content.ContentResolver;
import android.content.Context;
import android.os.Process;

import com.selteza.android.browse.MediaStoreHelper;
import com.selteza.android.constants.MediaConstants.BrowseRoot;
import com.selteza.android.constants.MediaConstants.ItemKind;
import com.selteza.android.constants.MediaConstants.MediaType;
import com.selteza.android.mediaplayer.R;
import com.selteza.android.mediaplayer.ui.activities.MainActivity;
import com.selteza.android.structure.DeviceSource;
import com.selteza.android.structure.MediaObject;
import com.selteza.android.structure.MediaSource;

public class RootListLoader implements Runnable {
    /**
     * The node being filled: its flow path and media type drive both switches, and its sub-item
     * list receives the "All" entry.
     */
    MediaObject root = null;
    MediaStoreHelper loader = null;
    Context context = null;
    ContentResolver resolver = null;
    /**
     * Passed unchanged to whichever helper load method run() selects.
     */
    boolean forceRefresh = false;
    
    public RootListLoader(MediaObject root, ContentResolver resolver,Context context,boolean forceRefresh) {
        super();
        this.root = root;
        this.resolver = resolver;
        this.loader = new MediaStoreHelper(context);
        this.context = context;
        this.forceRefresh = forceRefresh;
    }

    @Override
    public void run() {
    	// This lowers the priority of the calling thread, so run() belongs on a worker thread, not
    	// called directly where thread priority matters.
    	Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
        // load subitems
		switch (root.getFlowPath()) {
		// Each block of four cases covers picture and video, with and without the SOURCE prefix.
		// _ALL paths load flat item lists, while plain levels load the next tier down: BY_DATE
		// loads date groups, BY_YEAR loads month groups, BY_MONTH loads day groups.
		case ROOT_PICTURE_BY_DATE_BY_YEAR_BY_MONTH_ALL:
		case ROOT_VIDEO_BY_DATE_BY_YEAR_BY_MONTH_ALL:
		case ROOT_SOURCE_PICTURE_BY_DATE_BY_YEAR_BY_MONTH_ALL:
		case ROOT_SOURCE_VIDEO_BY_DATE_BY_YEAR_BY_MONTH_ALL:
            loader.loadMonthItems(resolver, root,forceRefresh);
			break;
		case ROOT_PICTURE_BY_DATE_BY_YEAR_BY_MONTH_BY_DAY:
		case ROOT_VIDEO_BY_DATE_BY_YEAR_BY_MONTH_BY_DAY:
		case ROOT_SOURCE_PICTURE_BY_DATE_BY_YEAR_BY_MONTH_BY_DAY:
		case ROOT_SOURCE_VIDEO_BY_DATE_BY_YEAR_BY_MONTH_BY_DAY:
           loader.loadDayItems(resolver, root,forceRefresh);
			break;
		case ROOT_PICTURE_BY_DATE_BY_YEAR_BY_MONTH:
		case ROOT_VIDEO_BY_DATE_BY_YEAR_BY_MONTH:
		case ROOT_SOURCE_PICTURE_BY_DATE_BY_YEAR_BY_MONTH:
		case ROOT_SOURCE_VIDEO_BY_DATE_BY_YEAR_BY_MONTH:
           loader.loadDayGroups(resolver, root,forceRefresh);
			break;
		case ROOT_PICTURE_BY_DATE_BY_YEAR_ALL:
		case ROOT_VIDEO_BY_DATE_BY_YEAR_ALL:
		case ROOT_SOURCE_PICTURE_BY_DATE_BY_YEAR_ALL:
		case ROOT_SOURCE_VIDEO_BY_DATE_BY_YEAR_ALL:
           loader.loadYearItems(resolver, root,forceRefresh);
			break;
		case ROOT_PICTURE_BY_DATE_BY_YEAR:
		case ROOT_VIDEO_BY_DATE_BY_YEAR:
		case ROOT_SOURCE_PICTURE_BY_DATE_BY_YEAR:
		case ROOT_SOURCE_VIDEO_BY_DATE_BY_YEAR:
           loader.loadMonthGroups(resolver, root,forceRefresh);
			break;
		case ROOT_PICTURE_BY_DATE_ALL:
		case ROOT_VIDEO_BY_DATE_ALL:
		case ROOT_SOURCE_PICTURE_BY_DATE_ALL:
		case ROOT_SOURCE_VIDEO_BY_DATE_ALL:
            loader.loadRecentMedia(resolver, root,forceRefresh);
			break;
		case ROOT_PICTURE_BY_DATE:
		case ROOT_VIDEO_BY_DATE:
		case ROOT_SOURCE_PICTURE_BY_DATE:
		case ROOT_SOURCE_VIDEO_BY_DATE:
           loader.loadDateGroups(resolver, root,forceRefresh);
			break;
		// Unlisted flow paths load nothing and add no "All" entry, because the second switch also
		// skips them.
		default:
			break;
		}        
		
		// add All item
		MediaSource se = null;
		// Only the three grouping levels get an "All" entry; the _ALL and BY_DAY paths already
		// list items.
		switch (root.getFlowPath()) {
		case ROOT_PICTURE_BY_DATE:
		case ROOT_VIDEO_BY_DATE:
		case ROOT_SOURCE_PICTURE_BY_DATE:
		case ROOT_SOURCE_VIDEO_BY_DATE:
			// The media type picks a picture or video entry, and an equality check on the flow
			// path picks the SOURCE variant. For example, ROOT_SOURCE_VIDEO_BY_DATE with VIDEO
			// yields ROOT_SOURCE_VIDEO_BY_DATE_ALL, while ROOT_VIDEO_BY_DATE with VIDEO yields
			// ROOT_VIDEO_BY_DATE_ALL.
			switch (root.getMediaType()) {
					case PICTURE:
						se = new MediaSource(MediaType.PICTURE, ItemKind.ALL);
		                if(root.getFlowPath() == BrowseRoot.ROOT_SOURCE_PICTURE_BY_DATE){
		                    se.setFlowPath(BrowseRoot.ROOT_SOURCE_PICTURE_BY_DATE_ALL);
		                } else {		                    
		                    se.setFlowPath(BrowseRoot.ROOT_PICTURE_BY_DATE_ALL);
		                }
						break;
					case VIDEO:
						se = new MediaSource(MediaType.VIDEO, ItemKind.ALL);
		                if(root.getFlowPath() == BrowseRoot.ROOT_SOURCE_VIDEO_BY_DATE){
		                    se.setFlowPath(BrowseRoot.ROOT_SOURCE_VIDEO_BY_DATE_ALL);
		                } else {
		                    se.setFlowPath(BrowseRoot.ROOT_VIDEO_BY_DATE_ALL);
		                }
						break;
					// Any other media type leaves se null, so no entry is added.
					default:
						break;					
			}
			break;
		case ROOT_PICTURE_BY_DATE_BY_YEAR:
		case ROOT_VIDEO_BY_DATE_BY_YEAR:
		case ROOT_SOURCE_PICTURE_BY_DATE_BY_YEAR:
		case ROOT_SOURCE_VIDEO_BY_DATE_BY_YEAR:
			switch (root.getMediaType()) {
					case PICTURE:
						se = new MediaSource(MediaType.PICTURE, ItemKind.ALL);
		                if(root.getFlowPath() == BrowseRoot.ROOT_SOURCE_PICTURE_BY_DATE_BY_YEAR){
		                    se.setFlowPath(BrowseRoot.ROOT_SOURCE_PICTURE_BY_DATE_BY_YEAR_ALL);
		                } else {		                    
		                    se.setFlowPath(BrowseRoot.ROOT_PICTURE_BY_DATE_BY_YEAR_ALL);
		                }
						break;
					case VIDEO:
						se = new MediaSource(MediaType.VIDEO, ItemKind.ALL);
		                if(root.getFlowPath() == BrowseRoot.ROOT_SOURCE_VIDEO_BY_DATE_BY_YEAR){
		                    se.setFlowPath(BrowseRoot.ROOT_SOURCE_VIDEO_BY_DATE_BY_YEAR_ALL);
		                } else {
		                    se.setFlowPath(BrowseRoot.ROOT_VIDEO_BY_DATE_BY_YEAR_ALL);
		                }
						break;
					default:
						break;			
			}
			break;
		case ROOT_PICTURE_BY_DATE_BY_YEAR_BY_MONTH:
		case ROOT_VIDEO_BY_DATE_BY_YEAR_BY_MONTH:
		case ROOT_SOURCE_PICTURE_BY_DATE_BY_YEAR_BY_MONTH:		
		case ROOT_SOURCE_VIDEO_BY_DATE_BY_YEAR_BY_MONTH:
			switch (root.getMediaType()) {
					case PICTURE:
						se = new MediaSource(MediaType.PICTURE, ItemKind.ALL);
		                if(root.getFlowPath() == BrowseRoot.ROOT_SOURCE_PICTURE_BY_DATE_BY_YEAR_BY_MONTH){
		                    se.setFlowPath(BrowseRoot.ROOT_SOURCE_PICTURE_BY_DATE_BY_YEAR_BY_MONTH_ALL);
		                } else {		                    
		                    se.setFlowPath(BrowseRoot.ROOT_PICTURE_BY_DATE_BY_YEAR_BY_MONTH_ALL);
		                }
						break;
					case VIDEO:
						se = new MediaSource(MediaType.VIDEO, ItemKind.ALL);
		                if(root.getFlowPath() == BrowseRoot.ROOT_SOURCE_VIDEO_BY_DATE_BY_YEAR_BY_MONTH){
		                    se.setFlowPath(BrowseRoot.ROOT_SOURCE_VIDEO_BY_DATE_BY_YEAR_BY_MONTH_ALL);
		                } else {
		                    se.setFlowPath(BrowseRoot.ROOT_VIDEO_BY_DATE_BY_YEAR_BY_MONTH_ALL);
		                }
						break;
					default:
						break;			
			}
			break;
		default:
			break;
		}
		if (se != null) {
			// The title comes from the application-wide context, not the context field.
			se.setTitle(MainActivity.getAppContext().getString(R.string.all));
			// This cast throws ClassCastException unless root is a DeviceSource, so grouping-level
			// roots must be DeviceSource instances.
			se.setUrl(((DeviceSource)root).getPath());
			// Index 0 places "All" ahead of the entries loaded above.
			root.getSubItems().add(0, se);
		}
        

    }
}
