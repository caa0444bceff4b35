/*
 * Runs BrowseAlbumArt for one folder on whatever thread executes it, browsing that folder's DIDL
 * object from index 0 through the shared DLNAHelper.upnpService and storing any album art URI
 * found on the folder. BrowseContainer starts one per valid container it adds.
 */
package com.selteza.android.source;

import com.selteza.android.mediaplayer.DLNAHelper;
import com.selteza.android.structure.MediaContainerDLNA;
import com.selteza.android.structure.MediaObject;

import org.fourthline.cling.model.meta.Device;

class BrowseAlbumArtRunnable implements Runnable {
  @Override
  public void run() {
    wrapper.BrowseAlbumArt(DLNAHelper.upnpService, folder.getDidlObject(), folder.getSubItems(), 0L,
        device, currentMediaObject, folder);
  }

  final DLNAQueryWrapper wrapper;
  final Device device;
  final MediaObject currentMediaObject;
  final MediaContainerDLNA folder;

  BrowseAlbumArtRunnable(DLNAQueryWrapper wrapper, Device device, MediaObject currentMediaObject,
      MediaContainerDLNA dlna) {
    this.wrapper = wrapper;
    this.device = device;
    this.currentMediaObject = currentMediaObject;
    folder = dlna;
  }
}
