package com.selteza.android.rmms.device.upnp;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.selteza.android.mediaplayer.ui.activities.MainActivity;
import com.selteza.android.rmms.database.MediaDatabase;
import com.selteza.android.rmms.type.CommandScheduler;

import org.fourthline.cling.android.AndroidUpnpService;
import org.jupnp.model.message.header.DeviceTypeHeader;
import org.jupnp.model.meta.Device;
import org.jupnp.model.types.UDADeviceType;

/**
 * On connect, publishes the service to UpnpDeviceManager, seeds devices already in the registry,
 * then starts searching.
 */
class UpnpServiceConnection implements ServiceConnection {

    final UpnpDeviceManager owner;

    UpnpServiceConnection(UpnpDeviceManager owner) {
        this.owner = owner;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        UpnpDeviceManager.upnpService = (AndroidUpnpService) service;
        // Add all known remote devices to the data structure
        for(Device device : UpnpDeviceManager.upnpService.getRegistry().getRemoteDevices()) {
            owner.addDevice(device);
        }

        // Register a listener to watch for new devices
        UpnpDeviceManager.upnpService.getRegistry().addListener(owner.registryListener);

        // A pending request gets one full search; otherwise only renderers are searched broadly,
        // and saved sources are probed one by one by UDN.
        if(owner.searchPending) {
            // Search asynchronously for all devices
            owner.initialSearch();

        } else {
            // Search asynchronously for media renderers
            UDADeviceType type;

            // Version 1 of the MediaRenderer device type.
            type = new UDADeviceType("MediaRenderer",1);
            owner.getUpnpService().getControlPoint().search(new DeviceTypeHeader(type));

            /*
             * We search for all known sources, one-by-one to see if they are online yet.
             */
            MediaDatabase.getInstance(MainActivity.getAppContext()).loadSources(false, true, new SourceSearchCallback(this), CommandScheduler.NORMAL);
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        UpnpDeviceManager.upnpService = null;
    }

}
