/*
 * Runs the UPnP stack with a router supplied by its owning AviaUpnpServiceImpl, starting at
 * construction and registering the given registry listeners once the registry exists.
 */
package com.selteza.android.upnp;

import org.jupnp.UpnpServiceConfiguration;
import org.jupnp.UpnpServiceImpl;
import org.jupnp.protocol.ProtocolFactory;
import org.jupnp.registry.Registry;
import org.jupnp.registry.RegistryListener;
import org.jupnp.transport.Router;

class AviaUpnpCore extends UpnpServiceImpl {

	final AviaUpnpServiceImpl owner;

	AviaUpnpCore(AviaUpnpServiceImpl ownerService, UpnpServiceConfiguration configuration, RegistryListener...regListener) {
		super(configuration);
		// owner must be set before startup(), because startup builds the router through the
		// createRouter override, which reads owner.
		owner = ownerService;
		startup();
		for (RegistryListener l : regListener)
			getRegistry().addListener(l);
	}

	@Override	
	protected Router createRouter(ProtocolFactory protocolFactory,
								  Registry registry) {
		return owner.createRouter (
			 getConfiguration(), protocolFactory, owner
		);
	}

	@Override
	public synchronized void shutdown() {
		((UpnpRouter)getRouter()).disconnect();
		super.shutdown(true);
	}

}
