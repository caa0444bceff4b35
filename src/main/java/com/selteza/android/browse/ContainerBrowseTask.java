/*
 * Runnable that ContainerBrowse starts for each music album entry; run fetches the UpnpService
 * from DeviceManager and asks the browser to browse that album from index 0 into the entry's own
 * sub-item list.
 */
package com.selteza.android.browse;

import com.selteza.android.rmms.device.DeviceManager;

import org.fourthline.cling.android.AndroidUpnpService;

class ContainerBrowseTask
    implements Runnable
{

    final ContainerBrowse owner;
    final com.selteza.android.structure.UpnpEntry folder;

    ContainerBrowseTask(ContainerBrowse containerbrowse, com.selteza.android.structure.UpnpEntry upnpentry)
    {
        owner = containerbrowse;
        folder = upnpentry;
    }


    @Override
    public void  run()
    {
        AndroidUpnpService upnpService =  DeviceManager.getInstance(false).getUpnpService();
        owner.owner.browseContainer(upnpService, folder.getObject(), folder.getSubItems(), 0, owner.device, owner.playerState, folder);
    }
}
