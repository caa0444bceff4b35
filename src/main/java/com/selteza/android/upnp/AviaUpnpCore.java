package com.selteza.android.upnp;

import org.fourthline.cling.UpnpServiceConfiguration;
import org.fourthline.cling.UpnpServiceImpl;
import org.fourthline.cling.protocol.ProtocolFactory;
import org.fourthline.cling.registry.Registry;
import org.fourthline.cling.registry.RegistryListener;
import org.fourthline.cling.transport.Router;

class AviaUpnpCore extends UpnpServiceImpl {

	final AviaUpnpServiceImpl owner;

	AviaUpnpCore(AviaUpnpServiceImpl o, UpnpServiceConfiguration u, RegistryListener...regListener) {
		super(u, regListener);
		owner = o;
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
