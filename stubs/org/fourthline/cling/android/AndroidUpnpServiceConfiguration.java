/*
 * Stand-in for Cling 2's org.fourthline.cling.android.AndroidUpnpServiceConfiguration. This is a stand-in, not the real
 * library: Cling is not served and its fork jUPnP (org.jupnp) has no Android classes. It is jUPnP's
 * DefaultUpnpServiceConfiguration, whose HTTP transport is jUPnP's Jetty one (JettyStreamClientImpl, and
 * ServletStreamServerImpl on JettyServletContainer), with discovery and HTTP bound only to this machine's IPv4
 * loopback interface, so nothing is sent past this machine.
 */
package org.fourthline.cling.android;

import java.io.IOException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.ServerSocket;

import org.jupnp.DefaultUpnpServiceConfiguration;
import org.jupnp.transport.impl.NetworkAddressFactoryImpl;
import org.jupnp.transport.spi.NetworkAddressFactory;

public class AndroidUpnpServiceConfiguration extends DefaultUpnpServiceConfiguration {

	public AndroidUpnpServiceConfiguration() {
		// false: jUPnP's default configuration refuses to start where android.os.Build is present (Robolectric too)
		super(freeLoopbackPort(), 0, false);
	}

	/** jUPnP's Jetty server starts after the port is advertised, so port 0 would be advertised as is: pick one now. */
	private static int freeLoopbackPort() {
		try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			return socket.getLocalPort();
		} catch (IOException e) {
			throw new IllegalStateException("No free loopback port for the UPnP HTTP server", e);
		}
	}

	@Override
	protected NetworkAddressFactory createNetworkAddressFactory(int streamListenPort, int multicastResponsePort) {
		return new NetworkAddressFactoryImpl(streamListenPort, multicastResponsePort) {

			@Override
			protected boolean isUsableNetworkInterface(NetworkInterface iface) throws Exception {
				return iface.isUp() && iface.isLoopback();
			}

			@Override
			protected boolean isUsableAddress(NetworkInterface iface, InetAddress address) {
				return address instanceof Inet4Address && address.isLoopbackAddress();
			}
		};
	}
}
