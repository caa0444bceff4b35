/*
 * Listens for the DLNA server refresh broadcast that DLNAServer registers it for, and on that
 * action calls registerDevice to re-add and advertise the device; any other action is ignored.
 */
package com.selteza.android.dlnaserver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class RefreshReceiver extends BroadcastReceiver
{
    final DLNAServer server;


    RefreshReceiver(DLNAServer server)
    {
        super();
        this.server = server;
    }


    @Override
    public void onReceive(Context context, Intent intent)
    {
        // Re-register and advertise our device.
        if ("com.selteza.android.mediaplayer.refresh_dlna_server".equals(intent.getAction()))
        {
            server.registerDevice();
        }
    }
}
