/*
 * Loads every audio track whose artist equals the node's path, on a background-priority thread,
 * reading the external audio MediaStore ten rows at a time in title order. Each row becomes a
 * MediaItemUSBAudio that is added to the shared items vector and passed to BrowsingManager.enqueue
 * under the node's parcel UUID. After each page a "Media_object_updated" broadcast carrying that
 * UUID is sent through the helper's context. Paging stops on a short page, a failed query or any
 * exception, or once helper.isDisplayable rejects the node. It then calls showError on the node
 * with SOURCE_EXISTS and the row count taken before paging.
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
import com.selteza.android.helpers.ResultComparators;
import com.selteza.android.logging.Logger;
import com.selteza.android.mediaplayer.interfaces.PlayerController;
import com.selteza.android.structure.DeviceSource;
import com.selteza.android.structure.MediaItemUSBAudio;
import com.selteza.android.structure.MediaObject;

import java.util.Collections;
import java.util.Vector;

class ArtistSongQueryThread extends Thread{
	final ContentResolver cr;
	final MediaObject node;
	final Vector<MediaObject> items;
	final MediaStoreHelper helper;
	ArtistSongQueryThread(MediaStoreHelper helper, MediaObject currentMedia, ContentResolver cr, Vector<MediaObject> items){
		this.helper=helper;
		this.node=currentMedia;
		this.cr=cr;
		this.items=items;
	}
	@Override
	public void run(){
	Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
	boolean done=false;
	long offset=0;
	Intent mediaObjectBroadcaster=new Intent("Media_object_updated");
	mediaObjectBroadcaster.putExtra("ID",node.getParcelUuid());
	Uri baseUri=MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
	Cursor result=null;
	// The last projection entry turns the millisecond duration into seconds and formats it with
	// SQLite strftime as hours-minutes-seconds, read back through the alias formatted_duration;
	// for example 245000 ms gives 245 s and "00-04-05".
	String[] songProjection=new String[] {MediaStore.Audio.AudioColumns.TITLE,MediaStore.Audio.AudioColumns.DATA,MediaStore.Audio.AudioColumns.ALBUM_ID,MediaStore.Audio.AudioColumns.ALBUM,MediaStore.Audio.AudioColumns.ARTIST,"strftime(\"%H-%M-%S\", (duration/1000), \"unixepoch\") as formatted_duration"};
	// The node must be a DeviceSource, and its path is the artist name that the selection below
	// matches exactly.
	String[] selectionArgs=new String[]{((DeviceSource)node).getPath()};
	String sortOrder=MediaStore.Audio.AudioColumns.TITLE;
	String limit=null;
	String selection=MediaStore.Audio.AudioColumns.ARTIST+"=?";

	
	// Counted once before paging with the same query; it only feeds the final showError call and
	// does not bound the loop.
	int totalItems=helper.countRows(cr,selection,selectionArgs,sortOrder,songProjection,baseUri);//total items to paginate.
	// Displayability is checked again before every page, so once the node is no longer displayable
	// no further queries run.
	while(done==false&&helper.isDisplayable(node)){
		
		try{
			// The "offset,count" string is sent as a limit query parameter on the content URI; the
			// third page, for example, gives "20,10", which is rows 21 to 30 in title order.
			limit=offset+","+10;
			Uri pagedUri=baseUri.buildUpon().appendQueryParameter("limit", limit
					).build();
			try{
				result=cr.query(pagedUri,songProjection, selection,selectionArgs, sortOrder);
			}catch(Exception e){
			// A failed query leaves result null, and the else branch below then ends paging.
			result=null;Logger.logError("Exception ");
			}		
			if(result!=null){
			int resultCount=result.getCount();
			for(int i=0;i<resultCount;i++){
			result.moveToPosition(i);
		    MediaItemUSBAudio resultMedia=new MediaItemUSBAudio();
		    String title=result.getString(result.getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.TITLE));
			String filePath=result.getString(result.getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.DATA));
			String albumID=result.getString(result.getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.ALBUM_ID));
			String albumName=result.getString(result.getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.ALBUM));
			String artistName=result.getString(result.getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.ARTIST));
			String durationString=result.getString(result.getColumnIndexOrThrow("formatted_duration"));
		    resultMedia.setAlbum(albumName);
			resultMedia.setArtist(artistName);
			resultMedia.setDuration(durationString);
			String thumbnail=MediaStoreHelper.getAlbumArt(albumID, cr);
			resultMedia.setTitle(title);
			resultMedia.setFilePath(filePath);
			resultMedia.setThumbnailPath(thumbnail);
			items.add(resultMedia);
			// The node is flagged favorite as soon as any track has been added.
			node.favorite=true;
			BrowsingManager.enqueue(node.getParcelUuid(), resultMedia);
			
			}
			// A page with fewer than ten rows is the last one; a full page moves the offset on by
			// ten, so a total that is an exact multiple of ten costs one more query that returns
			// no rows.
			if(resultCount<10){
				done=true;
			}else{
				offset+=10;
			}
			result.close();

		}else{done=true;}
		try{
		    // Only on this flow path are the collected items re-sorted with dateAsc, and the sort
		    // runs after every page, so items already in the vector can move as later pages
		    // arrive.
		    if(node.getFlowPath()==BrowseRoot.ROOT_MUSIC_ALL_ARTISTS_ARTIST_ALL){
		    	Collections.sort(items, ResultComparators.dateAsc);
		    }	
			}catch(Exception e){done=true;}
		}catch(Exception e){done=true;}
		// The broadcast goes out after every pass, including the final and failed ones.
		helper.context.sendBroadcast(mediaObjectBroadcaster);
	}
	   
	((PlayerController)node).showError(MediaConstants.SOURCE_EXISTS,totalItems);
	}

	
		
	}
