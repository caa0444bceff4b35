/*
 * Stand-in for Cling 2's interface org.fourthline.cling.android.AndroidUpnpService. This is a stand-in, not the real
 * library: Cling is not served and its fork jUPnP (org.jupnp) has no Android classes. It names the jUPnP stack that a
 * bound UPnP service's binder hands out.
 */
package org.fourthline.cling.android;

import org.jupnp.UpnpService;
import org.jupnp.UpnpServiceConfiguration;
import org.jupnp.controlpoint.ControlPoint;
import org.jupnp.registry.Registry;

public interface AndroidUpnpService {

	UpnpService get();

	UpnpServiceConfiguration getConfiguration();

	Registry getRegistry();

	ControlPoint getControlPoint();
}
