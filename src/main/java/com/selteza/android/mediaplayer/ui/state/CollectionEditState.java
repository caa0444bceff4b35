package com.selteza.android.mediaplayer.ui.state;

import com.selteza.android.constants.MediaConstants.PlaylistAction;

/***
 * Encapsulation of the state when the user enters a collection edit mode.
 * 
 */
public class CollectionEditState implements UiState{

	/**
	 * Starts at NONE so getEditMode has a value before any set call. setEditMode stores null as
	 * given.
	 */
	private PlaylistAction editMode = PlaylistAction.NONE;

	@Override
	public StateKind getState() {
		return StateKind.COLLECTION_EDIT_MODE;
	}

	/***
	 * @param mode the editMode to set
	 */
	public void setEditMode(PlaylistAction mode) {
		this.editMode = mode;
	}

	/***
	 * @return the editMode
	 */
	public PlaylistAction getEditMode() {
		return editMode;
	}

}
