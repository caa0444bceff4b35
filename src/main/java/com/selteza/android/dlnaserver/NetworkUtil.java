/*
 * Reports the device's IPv4 address as dotted text, but only while the active network is connected
 * over Wi-Fi or Ethernet; otherwise getLocalIpAddress gives null. Ethernet addresses come from
 * scanning the network interfaces, and Wi-Fi ones from converting the integer in the current
 * WifiInfo. The remaining helpers fetch the connectivity and Wi-Fi services from the AviaTheApp
 * instance and return null when the service is unavailable.
 */
package com.selteza.android.dlnaserver;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.selteza.android.logging.Logger;
import com.selteza.android.mediaplayer.AviaTheApp;

import java.math.BigInteger;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.nio.ByteOrder;
import java.util.Collections;
import java.util.Enumeration;

public class NetworkUtil {

	public static String getLocalIpAddress() {
		NetworkInfo activeNetwork = getActiveNetworkInfo();

		if (isNetworkConnected(activeNetwork) && isWifiOrEthernet(activeNetwork)) { 
			// Ethernet has no WifiInfo, so its address is read from the interfaces; the only other
			// type that passes isWifiOrEthernet is Wi-Fi.
			if (ConnectivityManager.TYPE_ETHERNET == activeNetwork.getType()) {
				return getInterfaceIpAddress();
			}
			return formatIpAddress(getWifiInfo());
		}
		return null;
	}

	private static String getInterfaceIpAddress() {
		try {
			Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
			if (interfaces == null) {
				return null;
			}
			// Returns the first non-loopback IPv4 address of the first interface that is up and
			// not loopback, in enumeration order. A SocketException or no match gives null.
			for (NetworkInterface intf : Collections.list(interfaces)) {
				if (!intf.isUp() || intf.isLoopback()) {
					continue;
				}
				for (InetAddress addr : Collections.list(intf.getInetAddresses())) {
					if (addr instanceof Inet4Address && !addr.isLoopbackAddress()) {
						return addr.getHostAddress();
					}
				}
			}
		} catch (SocketException e) {
			Logger.logError("Unable to get IP address.");
		}
		return null;
	}
	
	public static String formatIpAddress(WifiInfo wifiInfo) {
		String result = null;
		int address;

		if (wifiInfo != null) {
			address = wifiInfo.getIpAddress();

			// Convert little-endian to big-endian if needed
			if (ByteOrder.nativeOrder().equals(ByteOrder.LITTLE_ENDIAN)) {
				address = Integer.reverseBytes(address);
			}

			// On a little-endian device an int of 0x0501A8C0 is reversed to 0xC0A80105; BigInteger
			// turns that into bytes C0 A8 01 05, which format as 192.168.1.5. An address of zero
			// yields a one-byte array, which getByAddress rejects, so null is returned.
			byte[] ipByteArray = BigInteger.valueOf(address).toByteArray();
			
			try {
				result = InetAddress.getByAddress(ipByteArray).getHostAddress();
			} catch (UnknownHostException e) {
				Logger.logError("Unable to get IP address.");
			}
		}
		return result;
	}

	public static boolean isNetworkConnected(NetworkInfo network) {
		return (network != null && network.isConnected());
	}

	public static WifiInfo getWifiInfo() {
		WifiManager wifiManager = (WifiManager) AviaTheApp.getInstance().getSystemService(Context.WIFI_SERVICE);
		return (wifiManager != null ? wifiManager.getConnectionInfo() : null);
	}

	public static boolean isWifiOrEthernet(NetworkInfo activeNetwork) {
		return (activeNetwork != null
				&& (ConnectivityManager.TYPE_WIFI == activeNetwork.getType() || ConnectivityManager.TYPE_ETHERNET == activeNetwork
						.getType()));
	}

	public static NetworkInfo getActiveNetworkInfo() {
		ConnectivityManager connectivityManager = (ConnectivityManager) AviaTheApp.getInstance().getSystemService(
				Context.CONNECTIVITY_SERVICE);
		return (connectivityManager != null ? connectivityManager.getActiveNetworkInfo() : null);
	}

}
