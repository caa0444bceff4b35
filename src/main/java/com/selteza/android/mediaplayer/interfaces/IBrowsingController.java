/*
 * Contract for the browsing host screen. It takes media type and browse root changes, and drives
 * the options menu, status bar, loading icon and focus links between navigation views. It also
 * exposes the current collection, selected item, edit mode and audio interface, starts refreshes
 * of the remote sources named by the refresh methods, and handles now-playing clicks.
 */
package com.selteza.android.mediaplayer.interfaces;

import com.selteza.android.constants.MediaConstants.BrowseRoot;
import com.selteza.android.constants.MediaConstants.MediaType;
import com.selteza.android.constants.MediaConstants.PlaylistAction;
import com.selteza.android.playback.AudioSInterface;
import com.selteza.android.structure.MediaObject;
import com.selteza.android.structure.collections.GenericCollection;

public interface IBrowsingController {

    void onMediaTypeChanged(MediaType mediaType);
    void onFlowPathChanged(BrowseRoot mediaPath);
    void showOptionsMenu();
    void optionsButtonSetNextFocusRightId(int id);
    void nowPlayingNextSetNextFocusRightId(int id);
    void nowPlayingIconSetNextFocusLeftId(int id);
    void breadcrumbMainButtonSetNextFocusLeftId(int id);
    void clearAudioPlaybackFragment();
    void showStatusBar(boolean visible);
    boolean getStatusBarVisible();
    void showLoadingIcon(boolean show);

    GenericCollection getCollection();
    String getCollectionName();
    void setSelectedItem(MediaObject item);
    MediaObject getSelectedItem();
    PlaylistAction getCollectionEditMode();
    AudioSInterface getAudioInterface();
    void refreshPicasaSource();
    void refreshFBSource();
    void refreshDLNASources();
    void onNowPlayingClicked();

}
