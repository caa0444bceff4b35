/*
 * Holds an in-memory list of media items under a name and delegates persistence to pluggable save,
 * restore, delete and list-all behaviours. Subclasses install those behaviours and the name in
 * their constructors. The list methods edit memory only until performSave writes it under the
 * name. Identity is the name alone, and togglePresenceOfItem edits only when the edit mode fits
 * the item's media type.
 */
package com.selteza.android.structure.collections;

import android.content.Context;

import com.selteza.android.constants.MediaConstants.PlaylistAction;
import com.selteza.android.structure.MediaItem;
import com.selteza.android.structure.MediaObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public abstract class GenericCollection
{
	private List<MediaItem> 					mPlaylist = new ArrayList<MediaItem>();
	private CollectionDeleteBehavior 			mPlaylistDeleteBehavior;
	private	CollectionRetreiveAllCollectionsBehavior   	mRetreiveAllPlaylistsBehavior;
	private CollectionSaveBehavior 				mPlaylistSaveBehavior;
	private CollectionRestoreBehavior 			mPlaylistRestoreBehavior;
	
	private String 				mName;
	private Context 			mContext;

	public GenericCollection(Context c)
	{
		mContext = c;
	}
	
    /**
     * The list-all behaviour must be set first, or this throws NullPointerException;
     * isNameDuplicate depends on it too.
     */
    public List<MediaObject> getPlaylists()
    {
    	return mRetreiveAllPlaylistsBehavior.retreiveAll(mContext);
    }
    
	/**
	 * An exact, case-sensitive match against each stored collection's title, so "Mix" and "mix"
	 * are not duplicates.
	 */
	public boolean isNameDuplicate(String name)
	{
		List<MediaObject> tmp_list = getPlaylists();

		for(MediaObject ob : tmp_list)
			if(ob.getTitle().equals(name))
				return true;

		return false;
	}

	public void performSave()
	{
		try 
		{
			mPlaylistSaveBehavior.save(mContext, mName, mPlaylist);
		} 
		catch (IOException e) 
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * If restore throws, for example when nothing is stored under the name, the trace is printed
	 * and the current list is kept.
	 */
	public void performRestore()
	{
		try 
		{
			mPlaylist = mPlaylistRestoreBehavior.restore(mContext, mName);
		} 
		catch (JSONException e) 
		{
			e.printStackTrace();
		}
	}
	
	public void performDelete()
	{
		try 
		{
			mPlaylistDeleteBehavior.delete(mContext, mName);
			// After a successful delete the list is empty, so this object holds an empty list until
			// performRestore assigns one.
			mPlaylist = new ArrayList<MediaItem>();
		} 
		catch (JSONException e)
		{
			e.printStackTrace();
		}
	}
	
	public void setPlaylistName(String s)
	{
		mName = s;
	}
	
	public String getPlaylistName()
	{
		return mName;
	}
    
	public void setPlaylistDeleteBehavior(CollectionDeleteBehavior beh) {
		mPlaylistDeleteBehavior = beh;
	}
	
	public void setPlaylistRetreiveAllBehavior(CollectionRetreiveAllCollectionsBehavior beh) {
		mRetreiveAllPlaylistsBehavior = beh;
	}
	
	public void setPlaylistSaveBehavior(CollectionSaveBehavior beh) {
		mPlaylistSaveBehavior = beh;
	}
	
	public void setPlaylistRestoreBehavior(CollectionRestoreBehavior beh) {
		mPlaylistRestoreBehavior = beh;
	}
	
	public boolean add(MediaItem i) {
		return mPlaylist.add(i);
	}
	
	public void add(int location, MediaItem i) {
		mPlaylist.add(location, i);
	}

	public MediaItem get(int i) {
		return mPlaylist.get(i);
	}
	
	public void clear()
	{
		mPlaylist.clear();
	}
	
	public boolean contains(MediaItem item)
	{
		return mPlaylist.contains(item);
	}

	public boolean isEmpty()
	{
		return mPlaylist.isEmpty();
	}
	
	public int size()
	{
		return mPlaylist.size();
	}
	
	public boolean remove(MediaItem item)
	{
		return mPlaylist.remove(item);
	}
	
	public MediaItem remove(int location)
	{
		return mPlaylist.remove(location);
	}
	
	/**
	 * Equal when both names are null or equal, regardless of items or subclass; a null or
	 * non-GenericCollection argument gives false.
	 */
	@SuppressWarnings("unused")
	@Override
	public boolean equals( final Object aThat )
	{
		boolean areEqual = true;
		
		try
		{
			final GenericCollection that = ( GenericCollection ) aThat;
			areEqual = that != null && ( this.mName == null ? that.mName == null : this.mName.equals( that.mName ) );
		}
		catch ( ClassCastException e )
		{
			areEqual = false;
		}
		
		return areEqual;
	}
	
	/**
	 * Requires a non-null name; it agrees with equals because both use only the name.
	 */
	@Override
	public int hashCode()
	{
		return mName.hashCode();
	}

	/**
	 * For example, an AUDIO item with PLAYLIST_EDIT is removed if present, or added if not, and
	 * the method returns true. The same item with PHOTO_ALBUM_EDIT leaves the list unchanged and
	 * returns false.
	 */
	public boolean togglePresenceOfItem(MediaObject child, PlaylistAction edit_mode)
	{
		boolean ok_to_modify = false;
        
        switch(child.getMediaType())
        {
			case AUDIO:
				if(edit_mode == PlaylistAction.PLAYLIST_CREATE ||
						   edit_mode == PlaylistAction.PLAYLIST_EDIT )
						ok_to_modify = true;
				break;
				
			case VIDEO:
				if(edit_mode == PlaylistAction.VIDEO_PLAYLIST_CREATE ||
				   edit_mode == PlaylistAction.VIDEO_PLAYLIST_EDIT )
						ok_to_modify = true;
				break;

			case PICTURE:
				if(edit_mode == PlaylistAction.PHOTO_ALBUM_CREATE ||
				   edit_mode == PlaylistAction.PHOTO_ALBUM_EDIT )
						ok_to_modify = true;
				break;
		}
        
        if(ok_to_modify)
        {
    		// The child must be a MediaItem, or the cast throws ClassCastException.
    		if(contains((MediaItem)child))
    		{
    			remove((MediaItem)child);
    		}
    		else
    		{
    			add((MediaItem)child);
    		}
        }
        
        return ok_to_modify;
	}
	
}
