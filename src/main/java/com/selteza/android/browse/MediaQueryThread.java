/*
 * Runs a paged MediaStore query for one media type on a background-priority thread, using the
 * selection, arguments, sort order, projection and page size supplied by the caller. mediaType
 * picks the content URI for audio, images, video or playlists; any other type returns at once,
 * without broadcasting. Each row becomes a typed item that is appended to the shared items vector
 * and sets a per-type flag on the node. Audio and image items also go to BrowsingManager.enqueue,
 * and video items go to helper.player.enqueue. A "Media_object_updated" broadcast with the node's
 * UUID follows each page. Paging stops on a short page, a null cursor, an exception, or when the
 * node is no longer displayable, and then showError(SOURCE_EXISTS, totalItems) is called.
 */
package com.selteza.android.browse;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Process;
import android.provider.MediaStore;

import com.selteza.android.browsing.BrowsingManager;
import com.selteza.android.constants.MediaConstants;
import com.selteza.android.constants.MediaConstants.BrowseRoot;
import com.selteza.android.constants.MediaConstants.ItemKind;
import com.selteza.android.constants.MediaConstants.MediaType;
import com.selteza.android.helpers.ResultComparators;
import com.selteza.android.logging.Logger;
import com.selteza.android.mediaplayer.interfaces.PlayerController;
import com.selteza.android.structure.MediaItemUSB;
import com.selteza.android.structure.MediaItemUSBAudio;
import com.selteza.android.structure.MediaItemUSBImage;
import com.selteza.android.structure.MediaItemUSBVideo;
import com.selteza.android.structure.MediaObject;
import com.selteza.android.structure.MediaSource;

import java.util.Collections;
import java.util.Vector;

class MediaQueryThread extends Thread{
	final MediaType mediaType;
	final ContentResolver cr;
	final String selection;
	final String[] selectionArgs;
	final String sortOrder;
	final String[] projection;
	final MediaObject node;
	/**
	 * Page size in rows. It is also the threshold that marks a page as the last one.
	 */
	final long limit;
	/**
	 * Shared with the caller and filled from this thread.
	 */
	final Vector<MediaObject> items;
	final MediaStoreHelper helper;
	MediaQueryThread(MediaStoreHelper helper, MediaObject node, MediaType mediaType, ContentResolver cr, String selection, String[] selectionArgs, String sortOrder, String[] projection, long limit, Vector<MediaObject> items){
		this.helper=helper;
		this.node=node;
		this.mediaType=mediaType;
		this.cr=cr;
		this.selection=selection;
		this.selectionArgs=selectionArgs;
		this.sortOrder=sortOrder;
		this.projection=projection;
		this.limit=limit;
		this.items=items;
	}
	@Override
	public void run(){
	Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
	boolean done=false;
	long offset=0;
	Intent mediaObjectBroadcaster=new Intent("Media_object_updated");
	mediaObjectBroadcaster.putExtra("ID",node.getParcelUuid());
	Uri baseUri=null;
	Cursor result=null;
	// For an unsupported type the default case returns before counting, broadcasting or calling
	// showError, so the node gets no update at all.
	switch(mediaType){
	case AUDIO:
		baseUri=MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
	break;
	case PICTURE:
		baseUri=MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
	break;
	case VIDEO:
		baseUri=MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
	break;
	case PLAYLIST:
		baseUri=MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI;
	break;
	default:
	return;
	}
	// Counted once with the same query before paging starts; it is only reported at the end.
	int totalItems=helper.countRows(cr,selection,selectionArgs,sortOrder,projection,baseUri);//total items to paginate.
	while(done==false&&helper.isDisplayable(node)){
		// This local string shadows the long field, so this.limit is the page size; with a page
		// size of 25 and an offset of 50 it becomes "50,25".
		String limit="";
		try{
			limit=offset+","+this.limit;
			Uri pagedUri=baseUri.buildUpon().appendQueryParameter("limit", limit
					).build();
			try{
				result=cr.query(pagedUri,projection, selection, selectionArgs, sortOrder);
			}catch(Exception e){
			// A failed query leaves result null, which ends paging in the else branch below.
			result=null;Logger.logError("Exception ");
			}		
			if(result!=null){
			int resultCount=result.getCount();
			for(int i=0;i<resultCount;i++){
			result.moveToPosition(i);
			MediaItemUSB mediaItem=null;
			
			switch(mediaType){
			// For audio the projection must hold title, data, album id, album, artist and a column
			// aliased formatted_duration; getColumnIndexOrThrow throws when one is missing, and
			// the outer catch then ends paging.
			case AUDIO:
				mediaItem=new MediaItemUSBAudio();
				String title=result.getString(result.getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.TITLE));
				String filePath=result.getString(result.getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.DATA));
				String albumID=result.getString(result.getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.ALBUM_ID));
				String albumName=result.getString(result.getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.ALBUM));
				String artist=result.getString(result.getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.ARTIST));
				String duration=result.getString(result.getColumnIndexOrThrow("formatted_duration"));
				((MediaItemUSBAudio)mediaItem).setAlbum(albumName);
				((MediaItemUSBAudio)mediaItem).setArtist(artist);
				((MediaItemUSBAudio)mediaItem).setDuration(duration);
				String thumbnailPath=MediaStoreHelper.getAlbumArt(albumID, cr);
				mediaItem.setTitle(title);
				mediaItem.setFilePath(filePath);
				mediaItem.setThumbnailPath(thumbnailPath);
				// Audio items are enqueued before they are added to items, while image items are
				// added first.
				BrowsingManager.enqueue(node.getParcelUuid(), mediaItem);
				items.add(mediaItem);
				node.favorite=true;
				
			break;
			// For video the caller's projection must also supply columns aliased "date" and
			// "formatted_duration".
			case VIDEO:
				mediaItem=new MediaItemUSBVideo();
				String videoTitle=result.getString(result.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.TITLE));
				String videoFilePath=result.getString(result.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.DATA));
				String videoID=result.getString(result.getColumnIndexOrThrow(MediaStore.Video.VideoColumns._ID));
				String videoDate=result.getString(result.getColumnIndexOrThrow("date"));
				String videoDuration=result.getString(result.getColumnIndexOrThrow("formatted_duration"));
				((MediaItemUSBVideo)(mediaItem)).setDate(videoDate);
				((MediaItemUSBVideo)(mediaItem)).setDuration(videoDuration);
				mediaItem.setTitle(videoTitle);
				mediaItem.setFilePath(videoFilePath);
				// The thumbnail path receives the video's _ID rather than a file path, and
				// loadThumbnail is called right after it is set.
				mediaItem.setThumbnailPath(videoID);
				mediaItem.loadThumbnail();
				items.add(mediaItem);
				// Each type sets its own flag: audio and playlists favorite, video
				// playable, pictures selectable.
				node.playable=true;
				// Video items go to the helper's player, not to BrowsingManager.
				helper.player.enqueue(mediaItem,node.getParcelUuid());
				
			break;
			// For pictures the projection needs a "date" alias; the thumbnail path is looked up
			// from the image _ID.
			case PICTURE:
				mediaItem=new MediaItemUSBImage();
				String imageTitle=result.getString(result.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.TITLE));
				String imageFilePath=result.getString(result.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATA));
				String imageID=result.getString(result.getColumnIndexOrThrow(MediaStore.Images.ImageColumns._ID));
				String imageDate=result.getString(result.getColumnIndexOrThrow("date"));
				((MediaItemUSBImage)mediaItem).setDate(imageDate);
				String imageThumbnailPath=MediaStoreHelper.getThumbnailPath(imageID, cr);
				mediaItem.setTitle(imageTitle);
				mediaItem.setFilePath(imageFilePath);
				mediaItem.setThumbnailPath(imageThumbnailPath);
				mediaItem.loadThumbnail();
				items.add(mediaItem);
				node.selectable=true;
				BrowsingManager.enqueue(node.getParcelUuid(), mediaItem);
			break;
			
			
				// Playlists become folder MediaSource entries that are not enqueued anywhere; the
				// _ID is parsed as an int to form the index, so an id that is not numeric throws
				// and ends paging.
				case PLAYLIST:
					MediaSource playList=new MediaSource(MediaType.PLAYLIST,ItemKind.FOLDER);
					String pid=result.getString(result.getColumnIndexOrThrow(MediaStore.Audio.Playlists._ID));
					String pname=result.getString(result.getColumnIndexOrThrow(MediaStore.Audio.Playlists.NAME));
					String pfilePath=result.getString(result.getColumnIndexOrThrow(MediaStore.Audio.Playlists.DATA));
					playList.setIndex(Integer.parseInt(pid));
					playList.setTitle(pname);
					playList.setFilePath(pfilePath);
					// Under the all-playlists root a child gets ROOT_MUSIC_ALL_PLAYLISTS_PLAYLIST;
					// under any other parent it gets the source-scoped playlist path.
					if(node.getFlowPath()==BrowseRoot.ROOT_MUSIC_ALL_PLAYLISTS){
						playList.setFlowPath(BrowseRoot.ROOT_MUSIC_ALL_PLAYLISTS_PLAYLIST);
					}else{
						playList.setFlowPath(BrowseRoot.ROOT_SOURCE_MUSIC_PLAYLISTS_PLAYLIST);
					}
					items.add(playList);
					node.favorite=true;
					
				break;
				
				default:
				return;
			}
			
			}
			    // Only under ROOT_MUSIC_ALL is the whole vector re-sorted with dateAsc, and the
			    // sort runs after every page.
			    if(node.getFlowPath()==BrowseRoot.ROOT_MUSIC_ALL){
			    	Collections.sort(items, ResultComparators.dateAsc);
			    }	
			    // With a page size of 25, a full page of 25 moves the offset to 25 and the loop
			    // asks again; a page of 7 rows ends it.
			    if(resultCount<this.limit){
				    	done=true;
				}
			    else{
			    	offset+=this.limit;
			    }
				result.close();
			}else{
				done=true;
			}
			
		}catch(Exception e){if(result!=null){result.close();}done=true;}
		// Sent after every pass, so the listener sees each page as it arrives.
		helper.context.sendBroadcast(mediaObjectBroadcaster);
	}
	
	    ((PlayerController)node).showError(MediaConstants.SOURCE_EXISTS,totalItems);
	}

	
		
	}
