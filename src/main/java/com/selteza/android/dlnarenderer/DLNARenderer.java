/*
 * Runs an Android background service that advertises this device on the network as a UPnP media
 * renderer and keeps an audio playback service bound for it. On creation it publishes static
 * context references, binds to the UPnP stack service, and starts and binds the audio service.
 * Each start command reads the renderer name from the default shared preferences and builds a new
 * device if none exists or the name changed. A device is added to the registry only once both the
 * device and the UPnP binding exist, so registration is attempted from both places and whichever
 * finishes last succeeds. onDestroy removes the device and releases both bindings.
 */
package com.selteza.android.dlnarenderer;

import android.app.Service;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.util.Log;

import com.selteza.android.playback.AudioSInterface;
import com.selteza.android.playback.AudioService;
import com.selteza.android.renderer.AViaConnectionManagerService;

import java.io.IOException;

import org.fourthline.cling.android.AndroidUpnpService;
import org.fourthline.cling.android.AndroidUpnpServiceImpl;
import org.jupnp.binding.LocalServiceBindingException;
import org.jupnp.binding.annotations.AnnotationLocalServiceBinder;
import org.jupnp.model.DefaultServiceManager;
import org.jupnp.model.ValidationException;
import org.jupnp.model.meta.DeviceDetails;
import org.jupnp.model.meta.DeviceIdentity;
import org.jupnp.model.meta.LocalDevice;
import org.jupnp.model.meta.LocalService;
import org.jupnp.model.meta.ManufacturerDetails;
import org.jupnp.model.meta.ModelDetails;
import org.jupnp.model.types.DeviceType;
import org.jupnp.model.types.UDADeviceType;
import org.jupnp.model.types.UDN;
import org.jupnp.support.avtransport.impl.AVTransportService;
import org.jupnp.support.connectionmanager.ConnectionManagerService;

public class DLNARenderer extends Service
{
	private static String TAG = DLNARenderer.class.getName();

	public static String MODEL_NAME = "aVia Media Renderer";

	public static String MODEL_VERSION = "v1";

	/**
	 * Static so other classes can reach them through the getters; they are null until onCreate
	 * runs or the audio binding connects, so callers must handle null.
	 */
	private static AudioSInterface mAudioInterface = null;
	private static Context mApplicationContext = null;
	private static Context mStaticContext = null;
	private static ContentResolver mStaticContentResolver = null;

	public static Context getStaticApplicationContext()
	{
		return mApplicationContext;
	}

	public static Context getStaticContext()
	{
		return mStaticContext;
	}

	public static ContentResolver getStaticContentResolver()
	{
		return mStaticContentResolver;
	}

	public static AudioSInterface getAudioInterface()
	{
		return mAudioInterface;
	}

	/**
	 * Each createDevice call builds all three services again and places them in the new
	 * LocalDevice.
	 */
	LocalService<AViaAVTransportService> mAVTransportService;
	LocalService<AViaAudioRenderingControl> mAudioRenderingControlService;
	LocalService<AViaConnectionManagerService> mConnectionManagerService;

	private LocalDevice mDevice = null;

	protected Object registryListener;

	/**
	 * Set when the UPnP binding connects and cleared on disconnect; the register and unregister
	 * helpers do nothing while it is null.
	 */
	protected AndroidUpnpService upnpService;

	@Override
	public void onCreate()
	{
		super.onCreate();

		mApplicationContext = getApplicationContext();
		mStaticContext = this;
		mStaticContentResolver = getContentResolver();

		try
		{
			Context appContext = this.getApplicationContext();
			// Bound on the application context, so onDestroy must unbind through the application
			// context as well.
			appContext.bindService(new Intent(appContext, AndroidUpnpServiceImpl.class), serviceConnection, Context.BIND_AUTO_CREATE);
		}
		catch (Exception e)
		{
			Log.e(TAG, "Error Connecting");
		}

		// Starting before binding keeps the audio service alive independently of this binding.
		startService(new Intent(this, AudioService.class));

		bindService(new Intent(this, AudioService.class), mAudioServiceConnection, Context.BIND_AUTO_CREATE);
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		this.unregisterExistingDevice();
		Context appContext = this.getApplicationContext();
		appContext.unbindService(serviceConnection);

		this.unbindService(mAudioServiceConnection);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		Log.v(TAG, "onStartCommand");

		SharedPreferences shared_prefs = PreferenceManager.getDefaultSharedPreferences(this);

		String deviceName = shared_prefs.getString("DLNARendererName", MODEL_NAME);

		// If the stored name is "Kitchen" while the current device was built with the default
		// MODEL_NAME, the names differ and the device is replaced.
		if (mDevice == null || !mDevice.getDetails().getFriendlyName().equals(deviceName))
		{
			createFreshDevice();
		}

		// START_STICKY: the system recreates the service after killing it.
		return START_STICKY;
	}

	public void createFreshDevice()
	{

		// The old device leaves the registry before createDevice overwrites mDevice.
		this.unregisterExistingDevice();
		try
		{
			// createDevice in its shown form always returns true and signals failure by throwing,
			// which the catches below only log.
			if (this.createDevice())
			{
				registerExistingDevice();
			}
		}
		catch (LocalServiceBindingException e)
		{
			e.printStackTrace();
		}
		catch (ValidationException e)
		{
			e.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}

	}

	public ServiceConnection serviceConnection = new ServiceConnection()
	{

		public void onServiceConnected(ComponentName className, IBinder service)
		{
			upnpService = (AndroidUpnpService) service;
			// Covers the case where the device was created before the binding finished.
			DLNARenderer.this.registerExistingDevice();
		}

		public void onServiceDisconnected(ComponentName className)
		{
			upnpService = null;
		}
	};

	public ServiceConnection mAudioServiceConnection = new ServiceConnection()
	{
		@Override
		public void onServiceConnected(ComponentName name, IBinder service)
		{
			// Converts the binder into the AIDL proxy that getAudioInterface hands out.
			mAudioInterface = AudioSInterface.Stub.asInterface(service);
		}

		@Override
		public void onServiceDisconnected(ComponentName name)
		{
		}
	};

	private void registerExistingDevice()
	{
		if (mDevice != null && upnpService != null)
		{
			upnpService.getRegistry().addDevice(mDevice);
		}
	}

	/**
	 * mDevice is cleared only when a removal actually happened; without a UPnP binding the old
	 * object stays until createDevice replaces it.
	 */
	private void unregisterExistingDevice()
	{
		if (mDevice != null && upnpService != null)
		{
			upnpService.getRegistry().removeDevice(mDevice);
			mDevice = null;
		}
	}

	@Override
	public IBinder onBind(Intent intent)
	{
		// Returning null means clients can only start this service, not bind to it.
		return null;
	}

	private boolean createDevice() throws ValidationException, LocalServiceBindingException, IOException
	{

		// Service metadata is read from annotations on the library AVTransportService class, while
		// the manager below creates the subclass with its state machine and initial state classes.
		mAVTransportService = new AnnotationLocalServiceBinder().read(AVTransportService.class);
		mAVTransportService.setManager(new DefaultServiceManager<AViaAVTransportService>(mAVTransportService, null) {

			@Override
			protected AViaAVTransportService createServiceInstance() throws Exception
			{
				return new AViaAVTransportService(AViaRendererStateMachine.class,
						AViaRendererNoMediaPresent.class);
			}

		});

		mConnectionManagerService = new AnnotationLocalServiceBinder().read(ConnectionManagerService.class);
		mConnectionManagerService.setManager(new DefaultServiceManager<AViaConnectionManagerService>(mConnectionManagerService, AViaConnectionManagerService.class) {

			@Override
			protected AViaConnectionManagerService createServiceInstance() throws Exception
			{
				return new AViaConnectionManagerService();
			}

		});

		mAudioRenderingControlService = new AnnotationLocalServiceBinder().read(AViaAudioRenderingControl.class);
		mAudioRenderingControlService
				.setManager(new DefaultServiceManager<AViaAudioRenderingControl>(mAudioRenderingControlService, AViaAudioRenderingControl.class) {

					@Override
					protected AViaAudioRenderingControl createServiceInstance() throws Exception
					{
						return new AViaAudioRenderingControl();
					}

				});

		// Set the name of the device
		SharedPreferences shared_prefs = PreferenceManager.getDefaultSharedPreferences(this);
		String deviceName = shared_prefs.getString("DLNARendererName", MODEL_NAME);

		// The device name is passed to the UDN generator, so a renamed renderer gets an identity
		// derived from the new name.
		DeviceIdentity identity = new DeviceIdentity(UDN.uniqueSystemIdentifier(deviceName));

		// Standard UPnP MediaRenderer device type, version 1.
		DeviceType type = new UDADeviceType("MediaRenderer", 1);

		DeviceDetails details = new DeviceDetails(deviceName, new ManufacturerDetails("Example Media, Inc."), new ModelDetails(MODEL_NAME, MODEL_NAME, MODEL_VERSION));

		mDevice = new LocalDevice(identity, type, details, new LocalService[] { mAVTransportService, mConnectionManagerService,
				mAudioRenderingControlService });

		return true;
	}
}
