/*
 * Completes DLNAServer's binding to the UPnP service: on connect it stores the binder in
 * DLNAServer's static field and registers the device; on disconnect it clears the field, so that
 * later registration attempts do nothing.
 */
package com.selteza.android.dlnaserver;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import org.fourthline.cling.android.AndroidUpnpService;

class DLNAServiceConnection implements ServiceConnection
{
    final DLNAServer server;


    DLNAServiceConnection(DLNAServer server)
    {
        this.server = server;
    }


    @Override
    public void onServiceConnected(ComponentName name, IBinder service)
    {
        DLNAServer.upnpService = (AndroidUpnpService) service;

        // Register our local device to the upnp service.
        server.registerDevice();
    }


    @Override
    public void onServiceDisconnected(ComponentName name)
    {
        DLNAServer.upnpService = null;
    }
}
