/*
 * Stand-in for Cling 2's org.fourthline.cling.android.NetworkUtils. This is a stand-in, not the real library: Cling is
 * not served and its fork jUPnP (org.jupnp) has no Android classes. Only getConnectedNetworkInfo, read from Android's
 * ConnectivityManager.
 */
package org.fourthline.cling.android;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtils {

	/** The active network if it is connected, else null. */
	public static NetworkInfo getConnectedNetworkInfo(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm != null ? cm.getActiveNetworkInfo() : null;
		return info != null && info.isConnected() ? info : null;
	}
}
