/*
 * Holds one named playlist's items in memory and hands persistence to loader, saver, lister and
 * deleter strategies that subclasses install in their constructors. Callers change the items
 * through addItem, removeItem or applyAction and must call save() to persist them, while load()
 * replaces the in-memory list with the stored copy. Store errors are logged rather than thrown, so
 * a failed load keeps the previous items.
 */
package com.selteza.android.structure.storage;

import android.content.Context;

import com.selteza.android.constants.MediaConstants;
import com.selteza.android.logging.Logger;
import com.selteza.android.structure.MediaItem;
import com.selteza.android.structure.MediaObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public abstract class PlaylistBase{
    /**
     * Starts empty so a new playlist can be edited and saved without loading first.
     */
    private List<MediaItem> items = new ArrayList<MediaItem>();
    private PlaylistDeleter deleter;
    private PlaylistLoader loader;
    private PlaylistSaver saver;
    private PlaylistLister lister;
    private String name;
    private Context context;

    public PlaylistBase(Context context){

        this.context = context;
    }

    public void setDeleter(PlaylistDeleter deleter) {
        this.deleter = deleter;
    }

    public void setLoader(PlaylistLoader loader) {
        this.loader = loader;
    }

    public void setLister(PlaylistLister lister) {
        this.lister = lister;
    }

    public void setSaver(PlaylistSaver saver) {
        this.saver = saver;
    }

    public void save()  {
        try {
        saver.save(context, name, items);
        }catch(IOException e){
            Logger.logWarning("Failed to preform save " +e);
        }

    }

    public void load() {

        try{
        // Replaces rather than merges, so unsaved in-memory changes are discarded.
        items = loader.load(context, name);
        }catch(JSONException e){
            Logger.logWarning("Failed to preform restore " +e);
        }

    }

    public void delete()  {
        try{
            deleter.delete(context, name);
            // After this the instance has no item list until load() assigns one.
            items = null;
        }catch(JSONException e){
            Logger.logWarning("Failed to preform delete " +e);
        }

    }


    /**
     * Lists every playlist in this type's store, not the items of this playlist.
     */
    public List<MediaObject> listItems() {
        return lister.list(context);
    }

    public MediaItem getItem( int index) {
        // Throws IndexOutOfBoundsException when index is outside 0 to size()-1.
        return items.get(index);
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        // renaming removes the entry stored under the old name
        if (this.name != null){
            try{
                // Subclass constructors set the deleter before calling setName, so it is present
                // here. The items are not written under the new name until save() is called.
                deleter.delete(context,this.name);
            }catch (JSONException e){
                e.printStackTrace();
            }
        }
        this.name = name;

    }

    public boolean addItem(MediaItem item) {
        return items.add(item);
    }

    public boolean removeItem(MediaItem item) {
        return items.remove(item);
    }

    public boolean containsItem(MediaItem item) {
        return items.contains(item);
    }

    public boolean containsName( String nameToCompare) {
        // Reads the store through the lister on every call, and the title match is exact and
        // case-sensitive.
        for (MediaObject object : listItems()) {
            if (object.getTitle().equals(nameToCompare)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Toggles membership: an object already in the playlist is removed, and otherwise it is added.
     * For example, an AUDIO item with PLAYLIST_EDIT is toggled and true is returned, while the
     * same item with VIDEO_PLAYLIST_EDIT changes nothing and returns false.
     */
    public boolean applyAction(MediaObject object, MediaConstants.PlaylistAction action) {
        boolean acceptableKind=true;

        switch (object.getMediaType()) {

            case AUDIO:
                acceptableKind = (action == MediaConstants.PlaylistAction.PLAYLIST_CREATE
                        || action == MediaConstants.PlaylistAction.PLAYLIST_EDIT);
                break;
            case VIDEO:
                acceptableKind = (action == MediaConstants.PlaylistAction.VIDEO_PLAYLIST_CREATE
                        || action == MediaConstants.PlaylistAction.VIDEO_PLAYLIST_EDIT);
                break;
            case PICTURE:
                acceptableKind = (action == MediaConstants.PlaylistAction.PHOTO_ALBUM_CREATE
                        || action == MediaConstants.PlaylistAction.PHOTO_ALBUM_EDIT);
                break;
            // Any other media type is rejected.
            default:
                 acceptableKind = false;

        }

        if (acceptableKind) {
            // Accepted objects must be MediaItem instances, or this cast throws
            // ClassCastException.
            MediaItem item = (MediaItem) object;
            if (containsItem(item)){
                removeItem(item);
            } else {
                addItem(item);
            }
        }
        return acceptableKind;
    }

    @Override
    public int hashCode() {
        // Equality and hashing use only the name, not the subclass or the items.
        return name.hashCode();
    }

    @Override
    public boolean equals(Object obj) {

        boolean areEqual = false;

        try {
            // An argument that is not a playlist makes this cast throw, which leaves the result
            // false.
            PlaylistBase compareTo = (PlaylistBase) obj;

            areEqual = this.name.equals(compareTo.name);
        } catch (ClassCastException e) {
            // was not a playlist
        }
        return areEqual;
    }

    public int size() {
        return items.size();
    }


}
