package com.selteza.android.upnp;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import org.jupnp.UpnpService;
import org.jupnp.UpnpServiceConfiguration;
import org.fourthline.cling.android.AndroidUpnpService;
import org.fourthline.cling.android.AndroidUpnpServiceConfiguration;
import org.jupnp.controlpoint.ControlPoint;
import org.jupnp.protocol.ProtocolFactory;
import org.jupnp.registry.Registry;

/**
 * Avia implementation of an UPnP/AV upnpService.
 */
public class AviaUpnpServiceImpl extends Service {

	/**
	 * Override this to use a different UPnP Router implementation
	 * 
	 * @param configuration The upnpService configuration initialized in {@link #createConfiguration()}.
	 * @param protocolFactory The protocol factory already initialized by the upnpService when calling this method.
	 * @return An instance of {@link UpnpRouter} or a custom subclass.
	 */
	protected UpnpRouter createRouter(UpnpServiceConfiguration configuration,
									  ProtocolFactory protocolFactory, Context context) {
		return new UpnpRouter(configuration, protocolFactory, context);
	}

	/**
	 * The default upnpService configuration.
	 * <p>
	 * Override to provide your own configuration object, by default returns
	 * {@link AndroidUpnpServiceConfiguration}.
	 * </p>
	 * 
	 * @return The configuration instance used by the upnpService and the router.
	 */
	protected AndroidUpnpServiceConfiguration createConfiguration() {
		return new AndroidUpnpServiceConfiguration();
	}

	protected UpnpService upnpService;
	protected UpnpServiceBinder binder = new UpnpServiceBinder();

	/**
	 * Returns the Android application context binder.
	 * <p>
	 * Use the methods of this binder in your application's activities or other
	 * components that represent the UI of your application, to give you access
	 * to the UPnP upnpService.
	 * </p>
	 */
	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		System.setProperty("org.xml.sax.driver", "org.xmlpull.v1.sax2.Driver");

		upnpService =					 
			new AviaUpnpCore(
				AviaUpnpServiceImpl.this,
				createConfiguration()
			);
	}

	@Override
	public void onDestroy() {
		upnpService.shutdown();
	}

	protected class UpnpServiceBinder extends Binder implements AndroidUpnpService {

		@Override
		public UpnpService get() {
			return upnpService;
		}

		@Override
		public UpnpServiceConfiguration getConfiguration() {
			return upnpService.getConfiguration();
		}

		@Override
		public Registry getRegistry() {
			return upnpService.getRegistry();
		}

		@Override
		public ControlPoint getControlPoint() {
			return upnpService.getControlPoint();
		}

	}

}
