package com.selteza.android.upnp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import com.selteza.android.logging.Logger;

import org.fourthline.cling.android.NetworkUtils;
import org.jupnp.UpnpServiceConfiguration;
import org.jupnp.protocol.ProtocolFactory;
import org.jupnp.transport.RouterException;
import org.jupnp.transport.RouterImpl;

/**
 * The UPnP router of AviaUpnpCore. It follows the phone's network: on a connectivity change a
 * NetworkChangeTask checks whether the network or the Wi-Fi SSID really changed, and if so the
 * transports are restarted on the new network.
 */
public class UpnpRouter extends RouterImpl {

	/** What NetworkChangeTask works on: this router and how two networks compare. */
	class Owner {
		final UpnpRouter router = UpnpRouter.this;

		boolean isSameNetwork(NetworkInfo a, NetworkInfo b) {
			if (a == null || b == null) {
				return a == b;
			}
			return a.getType() == b.getType();
		}
	}

	final Context context;
	final WifiManager wifiManager;
	NetworkInfo currentNetworkInfo;
	String currentSsid;
	private final Owner owner = new Owner();
	private BroadcastReceiver connectivityReceiver;

	public UpnpRouter(UpnpServiceConfiguration configuration, ProtocolFactory protocolFactory, Context context) {
		super(configuration, protocolFactory);
		this.context = context;
		this.wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		this.currentNetworkInfo = NetworkUtils.getConnectedNetworkInfo(context);
		this.currentSsid = wifiManager != null && wifiManager.getConnectionInfo() != null
				? wifiManager.getConnectionInfo().getSSID() : null;

		connectivityReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context c, Intent intent) {
				if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
					new Thread(new NetworkChangeTask(owner, UpnpRouter.this.context)).start();
				}
			}
		};
		context.registerReceiver(connectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	/** Restarts the transports when the phone moved to another network (or lost it). */
	void handleNetworkChange(NetworkInfo oldNetwork, NetworkInfo newNetwork, String ssid) throws RouterException {
		Logger.logInfo("Network change: " + (oldNetwork == null ? "NONE" : oldNetwork.getTypeName()) + " => "
				+ (newNetwork == null ? "NONE" : newNetwork.getTypeName()));
		disable();
		currentNetworkInfo = newNetwork;
		currentSsid = ssid;
		if (newNetwork != null) {
			enable();
		}
	}

	void handleRouterException(RouterException ex) {
		Logger.logError("Router failed on a network change: " + ex);
	}

	/** Stops following the network; the core shuts the transports down after this. */
	public void disconnect() {
		if (connectivityReceiver != null) {
			try {
				context.unregisterReceiver(connectivityReceiver);
			} catch (IllegalArgumentException e) {
				// not registered any more
			}
			connectivityReceiver = null;
		}
	}
}
