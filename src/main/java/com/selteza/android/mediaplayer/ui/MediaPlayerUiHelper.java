/*
 * Holds two static UI helpers: one picks the playlist a local item should be queued in, and the
 * other opens the remote control screen. forkLocalPlaylist asks the PidManager for a pid and
 * branches on whether the pid lies in the upgraded range, logging that status to analytics either
 * way. openRemoteControl needs both the application context and the MainActivity instance. It
 * registers a new RemoteControlFragment with the activity and enqueues it on the FragmentQueue
 * under its title.
 */
package com.selteza.android.mediaplayer.ui;

import android.content.Context;

import com.selteza.android.analytics.AnalyticsTracker;
import com.selteza.android.browsing.BrowsingManager;
import com.selteza.android.browsing.Subscriber;
import com.selteza.android.constants.MediaConstants;
import com.selteza.android.logging.Logger;
import com.selteza.android.mediaplayer.R;
import com.selteza.android.mediaplayer.ui.activities.MainActivity;
import com.selteza.android.mediaplayer.ui.fragments.RemoteControlFragment;
import com.selteza.android.mediaplayer.ui.tabs.FragmentQueue;
import com.selteza.android.playback.playlist.PlaylistMode;
import com.selteza.android.structure.MediaItem;
import com.selteza.android.structure.MediaObject;
import com.selteza.android.upnp.PidManager;

import java.util.UUID;

public class MediaPlayerUiHelper {

  /**
   * Returns the id of the playlist chosen for rootItem; autoQueue matters only on the upgraded
   * path.
   */
  public static UUID forkLocalPlaylist(Context context, MediaItem rootItem, boolean autoQueue) {
    MediaConstants.MediaType type = rootItem.getMediaType();
    UUID id;
    PidManager manager = (PidManager) PidManager.getInstance(context);

    int pid = manager.pickPid(0);

    // Pids in this range mark an upgraded install.
    boolean upgraded = (pid >= 2130771968 && pid <= 2130771983);
    if (!upgraded) {
      // If the user has not upgraded, then create a unique list.
      AnalyticsTracker.trackUpgradeStatus("FlingHelper:forkLocalPlaylist", Boolean.valueOf(false));
      BrowsingManager browsingManager = BrowsingManager.getInstance();
      // On the non-upgraded path, a fresh playlist is created with no parent object or subscriber,
      // and rootItem is queued into it at once.
      id = browsingManager.createPlaylist((MediaObject) null, (Subscriber) null);
      browsingManager.getPlaylist(id).enqueueWithMode(rootItem, PlaylistMode.IMMEDIATE_MODE);
    } else {
      AnalyticsTracker.trackUpgradeStatus("FlingHelper:forkLocalPlaylist", Boolean.valueOf(true));
      // Upgraded users queue into a jukebox playlist or into the fling playlist of the media type.
      if (autoQueue) {
        id = BrowsingManager.createJukeboxPlaylist(rootItem);
      } else {
        id = BrowsingManager.getFlingPlaylistId(type);
      }
      // On the upgraded path, rootItem's parcel UUID is removed from the chosen playlist rather
      // than added.
      BrowsingManager.getInstance().getPlaylist(id).removeItem(rootItem.getParcelUuid());
    }
    return id;

  }


  public static boolean openRemoteControl() {
    boolean alreadyDisplayed = false;

    try {
      Context context = MainActivity.getAppContext();
      if (context == null) {
        // Each failure is thrown so that the shared catch logs it and the method returns false.
        throw new Exception("Could not get the application context");
      }
      AnalyticsTracker.trackClick("ActionBar", "OpenRemote");
      MainActivity mainActivity = MainActivity.getInstance();
      if (mainActivity == null) {
        throw new Exception("Could not find the mainActivity");
      }
      RemoteControlFragment remoteControlFragment = RemoteControlFragment.newInstance();

      String remoteString = context.getString(R.string.remote_control);
      mainActivity.setRemoteControlFragment(remoteControlFragment);
      FragmentQueue.getInstance().enqueue(remoteControlFragment, remoteString, remoteString, null,
          false);
      // This is set only after the enqueue succeeds, so true means the fragment was queued.
      alreadyDisplayed = true;
    } catch (Exception e) {
      Logger.logError("showRemoteControlFragment", e);
    }

    return alreadyDisplayed;
  }

}
