/*
 * Holds a browser list's state across a Bundle round trip, in one of two modes fixed at creation.
 * A save-mode instance collects list state, position, root, items and filters through setters,
 * then writes them with saveTo. A restore-mode instance fills itself with restoreFrom and hands
 * the values out through getters. Calling a method of the wrong mode, or any mode-checked method
 * after dispose, throws IllegalStateException.
 */
package com.selteza.android.mediaplayer.ui.tabs;

import android.os.Bundle;
import android.os.Parcelable;

import com.selteza.android.rmms.type.MediaTypes.MetadataKey;
import com.selteza.android.structure.MediaObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;

public final class SavedBrowserState {
    private Parcelable savedListState = null;
    /**
     * -1 until set; saveTo always writes it, even when it was never set.
     */
    private int savedPosition = -1;
    private Collection<MediaObject> savedItems = null;
    private MediaObject savedRoot = null;
    /**
     * True for createForSave instances; compared against each guarded method's own mode.
     */
    private boolean saveMode = false;
    private boolean disposed = false;
    /**
     * Unlike the other fields, its setter and getter skip the mode check, and dispose leaves it in
     * place.
     */
    Map<MetadataKey, String> savedFilters = null;

    private SavedBrowserState(boolean saveMode) {
        this.saveMode = saveMode;
    }

    static public SavedBrowserState createForSave() {
        return new SavedBrowserState(true);
    }

    /**
     * Guards each mode-specific method: disposal is checked first, then any mismatch between the
     * instance's mode and the method's mode.
     */
    private void checkMode(boolean methodSaveState) {
        if( disposed ) {
            throw new IllegalStateException("This class has already been disposed of.");
        }
        if( methodSaveState != saveMode) {
            throw new IllegalStateException("The classes save mode does not match the calling method mode. saveMode=" + saveMode + " methodSaveState=" + methodSaveState);
        }
    }

    static public SavedBrowserState createForRestore() {
        return new SavedBrowserState(false);
    }

    public void setPosition(int pos) {
        checkMode(true);
        savedPosition = pos;
    }

    public void saveTo(Bundle bundle) {
        checkMode(true);

        // The root and the items are stored only when they are Serializable, and the items only
        // when non-empty; otherwise their keys are left out of the bundle.
        if ((savedRoot != null) && (savedRoot instanceof Serializable)) {
            bundle.putSerializable("MEDIA_ROOT_ARG", savedRoot);
        }

        if (savedListState != null) {
            bundle.putParcelable("gridview_or_listview_state_arg", savedListState);
        }

        bundle.putInt("gridview_or_listview_pos_arg", savedPosition);

        if ( (savedItems != null) && !savedItems.isEmpty() )
        {
            if(savedItems instanceof Serializable) {
                bundle.putSerializable("Items_that_have_been_serialized", (Serializable) savedItems);
            }
        }

        if ( savedFilters != null ) {
            bundle.putSerializable( "saved_filters_arg",
                    (Serializable) savedFilters );
        }
    }

    public void setListState( Parcelable listState ) {
        checkMode(true);
        savedListState = listState;
    }

    public void setRoot( MediaObject root ) {
        checkMode(true);
        this.savedRoot = root;
    }

    public void setItems(Collection<MediaObject> items ) {
        checkMode(true);
        this.savedItems = items;
    }

    public void setFilters(Map<MetadataKey, String> savedFilters ) {
        this.savedFilters = savedFilters;
    }

    /**
     * Reads back what saveTo wrote. Missing keys give null, except the position, which becomes 0
     * rather than -1.
     */
    public void restoreFrom( Bundle bundle ) {
        checkMode(false);
        savedListState = bundle.getParcelable("gridview_or_listview_state_arg");
        savedPosition = bundle.getInt("gridview_or_listview_pos_arg");
        savedRoot = (MediaObject) bundle.getSerializable( "MEDIA_ROOT_ARG" );
        savedFilters = (Map<MetadataKey, String>) bundle.getSerializable(
                "saved_filters_arg" );
        // Items are copied into a fresh list, so getItems returns an empty list, not null, when
        // none were saved.
        savedItems = new ArrayList<MediaObject>();
        Collection<MediaObject> items =
                (Collection<MediaObject>) bundle.getSerializable("Items_that_have_been_serialized");
        if( items != null ) {
            savedItems.addAll(items);
        }

    }

    public Map<MetadataKey, String> getFilters() {
        return savedFilters;
    }

    public MediaObject getRoot() {
        checkMode(false);
        return savedRoot;
    }

    public Parcelable getListState() {
        checkMode(false);
        return savedListState;
    }

    public int getPosition() {
        checkMode(false);
        if( saveMode ) {
            throw new IllegalStateException();
        }
        return savedPosition;
    }

    public Collection<MediaObject> getItems() {
        checkMode(false);
        return savedItems;
    }

    /**
     * After this, every mode-checked method throws.
     */
    public void dispose() {
        disposed = true;
        savedListState = null;
        savedItems = null;
        savedRoot = null;
    }

}
