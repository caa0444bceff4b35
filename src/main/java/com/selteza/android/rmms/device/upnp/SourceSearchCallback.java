/*
 * Takes the sources loaded from the database and, for each DlnaServer among them, asks the UPnP
 * control point to search for that exact UDN, so a server that is online can respond.
 */
package com.selteza.android.rmms.device.upnp;

import android.util.Log;

import com.selteza.android.logging.Logger;
import com.selteza.android.rmms.database.BaseDbTask;
import com.selteza.android.rmms.device.MediaDevice;
import com.selteza.android.structure.DlnaServer;

import org.jupnp.model.message.header.UDNHeader;
import org.jupnp.model.types.UDN;

class SourceSearchCallback extends BaseDbTask<MediaDevice[]> {

    final UpnpServiceConnection owner;

    SourceSearchCallback(UpnpServiceConnection owner) {
        this.owner = owner;
    }

    @Override
    public void onResult(MediaDevice[] sources) {

        for(MediaDevice source : sources) {
            try {
                DlnaServer server = (DlnaServer) source;

                Logger.logDebug("Searching for source: " + server.getDeviceId());

                // owner.owner is the UpnpDeviceManager behind the service connection.
                owner.owner.getUpnpService().getControlPoint().search(new UDNHeader(new UDN(server.getDeviceId())));

            } catch (ClassCastException e) {
                // Other source types cannot be looked up by UDN and are skipped.
                if(Logger.isLoggable(Log.VERBOSE))
                    Logger.logVerbose("Skipping adding this source: " + source.getDisplayName());
            }
        }
    }
}
