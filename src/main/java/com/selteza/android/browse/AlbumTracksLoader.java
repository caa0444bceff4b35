/*
 * Runnable that browses one album container from index 0, reusing the launching GetAllAlbums
 * search's owner, device and listener, with the album's sub-item list as the target.
 */
package com.selteza.android.browse;

import com.selteza.android.rmms.device.DeviceManager;
import com.selteza.android.structure.UpnpEntry;

import org.fourthline.cling.android.AndroidUpnpService;

class AlbumTracksLoader implements Runnable {
	final GetAllAlbums albumsBrowse;
	final UpnpEntry album;
	
	AlbumTracksLoader(GetAllAlbums albumsBrowse, UpnpEntry album) {
		this.albumsBrowse = albumsBrowse;
		this.album = album;
	}

	@Override
	public void run() {
		AndroidUpnpService upnpService = DeviceManager.getInstance(false).getUpnpService();
		this.albumsBrowse.owner.browseContainer(upnpService, album.getObject(), album.getSubItems(), 0L, this.albumsBrowse.device, this.albumsBrowse.listener, album);
	}
}
