/*
 * Handles a connectivity change for the owner's UpnpRouter. It reads the connected network, and
 * when the old network has just dropped it polls once a second, up to
 * NETWORK_TYPE_CHANGED_THRESHOLD times, for a replacement. Events where both network and Wi-Fi
 * SSID are unchanged are dropped. Otherwise the router handles the change, router errors go to its
 * exception handler, and ConnectivityNotifier is told in every case.
 */
package com.selteza.android.upnp;

import android.content.Context;
import android.net.NetworkInfo;

import com.selteza.android.dlnaserver.ConnectivityNotifier;
import com.selteza.android.logging.Logger;

import org.fourthline.cling.android.NetworkUtils;
import org.jupnp.transport.RouterException;

class NetworkChangeTask implements Runnable {

	private static final int NETWORK_TYPE_CHANGED_THRESHOLD = 3;

	final UpnpRouter.Owner owner;
	final Context context;

	NetworkChangeTask(UpnpRouter.Owner owner, Context context) {
		this.owner = owner;
		this.context = context;
	}

	@Override
	public void run() {

		NetworkInfo newNetwork = NetworkUtils.getConnectedNetworkInfo(context);

		// A change event may arrive although neither the network nor the
		// SSID changed; such events are discarded below. The SSID is read
		// from Android's WifiManager.
		String curSSID;

		if (owner.router.currentNetworkInfo != null && newNetwork == null) {

			// Wait a few seconds for a new network to come up
			for (int i = NETWORK_TYPE_CHANGED_THRESHOLD; i > 0; i--) {
				try {
					Thread.sleep(1000);
				}
				catch (InterruptedException ex) {
					// An interrupt abandons the event without touching the router or notifying
					// listeners.
					return;
				}

				// The retry number counts up while i counts down: i of 3, 2, 1 logs retry #1, #2,
				// #3.
				Logger.logWarning(String.format(
						"%s => NONE network transition, waiting for new network... retry #%d",
						owner.router.currentNetworkInfo.getTypeName(),
						NETWORK_TYPE_CHANGED_THRESHOLD - i + 1));
				newNetwork = NetworkUtils.getConnectedNetworkInfo(context);
				if (newNetwork != null)
					break;
			}
		}

		curSSID = (owner.router.wifiManager != null) && (owner.router.wifiManager.getConnectionInfo() != null) ?
					owner.router.wifiManager.getConnectionInfo().getSSID() : null;

		// The SSIDs count as equal when both are null or both are equal strings.
		if (owner.isSameNetwork(owner.router.currentNetworkInfo, newNetwork) &&
			((owner.router.currentSsid != null) ? owner.router.currentSsid
					.equals(curSSID) : (curSSID == null) ) ) {
			Logger.logInfo("No actual network change... ignoring event!");
			return;
		}

		try {
			owner.router.handleNetworkChange(owner.router.currentNetworkInfo, newNetwork, curSSID);
		} 
		catch (RouterException ex) {
			owner.router.handleRouterException(ex);
		}
		finally {
			// This runs even after a RouterException, so listeners hear of every change not
			// discarded above.
			ConnectivityNotifier.getInstance().notifyConnectivityChanged(
					owner.router.currentNetworkInfo, newNetwork);
		}
	}  // run
}
