/*
 * Runs an Android service that publishes this app as a UPnP MediaRenderer device with transport,
 * connection-manager and rendering-control services. On start it binds to the UPnP service, and
 * when that binding arrives it builds the device and registers it on the network if the saved
 * preferences allow. The device is rebuilt from preferences on connectivity changes and renames,
 * and re-registered only if it was already published. A broadcast flushes pending AVTransport
 * LastChange events to subscribers. On TV devices it also starts and binds an audio service whose
 * binder is passed to the media player facade.
 */
package com.selteza.android.renderer;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.net.NetworkInfo;
import android.os.Binder;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.util.Log;

import com.selteza.android.dlnaserver.ConnectivityListener;
import com.selteza.android.dlnaserver.ConnectivityNotifier;
import com.selteza.android.logging.Logger;
import com.selteza.android.mediaplayer.R;
import com.selteza.android.playback.AudioService;
import com.selteza.android.upnp.AviaUpnpServiceImpl;

import java.io.InputStream;
import java.net.URI;
import java.util.UUID;

import org.fourthline.cling.android.AndroidUpnpService;
import org.jupnp.binding.LocalServiceBinder;
import org.jupnp.binding.annotations.AnnotationLocalServiceBinder;
import org.jupnp.model.DefaultServiceManager;
import org.jupnp.model.DiscoveryOptions;
import org.jupnp.model.ServiceManager;
import org.jupnp.model.ValidationException;
import org.jupnp.model.meta.DeviceDetails;
import org.jupnp.model.meta.DeviceIdentity;
import org.jupnp.model.meta.Icon;
import org.jupnp.model.meta.LocalDevice;
import org.jupnp.model.meta.LocalService;
import org.jupnp.model.meta.ManufacturerDetails;
import org.jupnp.model.meta.ModelDetails;
import org.jupnp.model.types.UDADeviceType;
import org.jupnp.model.types.UDN;
import org.jupnp.support.avtransport.lastchange.AVTransportLastChangeParser;
import org.jupnp.support.lastchange.LastChange;
import org.jupnp.support.renderingcontrol.lastchange.RenderingControlLastChangeParser;

public class MediaRendererService extends Service implements ConnectivityListener {

    public static final String MODEL_VERSION = "v1";

    public static final long LAST_CHANGE_FIRING_INTERVAL_MILLISECONDS = 500;

    public static final String MODEL_NAME = "aVia Media Renderer";

    protected AndroidUpnpService upnpService;

    protected final LocalServiceBinder binder = new AnnotationLocalServiceBinder();
    /**
     * True only between a registry addDevice and removeDevice; rebuilds use it to decide whether
     * the new device must be re-published.
     */
    private boolean deviceRegistered = false;
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // This callback arrives some time after bindService in onCreate, so until it runs,
            // upnpService is null and register/unregister calls do nothing.
            upnpService = (AndroidUpnpService) service;

            // The device must exist before enableRendererOnNetwork, because registerExistingDevice
            // skips the registry while device is null.
            createDevice();

            if (shouldRendererBeRunningOnBootup()) {
                enableRendererOnNetwork();
            }
        }


        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Clearing the reference makes later register and unregister calls do nothing instead
            // of using a dead connection.
            upnpService = null;
        }
    };

    protected LocalDevice device;
    protected ServiceManager<AViaConnectionManagerService> connectionManager;
    protected ServiceManager<AviaTransportService> avTransport;
    protected ServiceManager<AviaRenderingControl> renderingControl;
    protected LastChange avTransportLastChange;
    protected LastChange renderingControlLastChange;

    /**
     * Holds the application context set in onCreate; getStaticContext returns null before any
     * instance has been created.
     */
    private static Context mStaticContext = null;

    private final IBinder mBinder = new LocalBinder();

    public MediaRendererService() {
        // Set before any XML parsing so SAX lookups use the XmlPull-based driver bundled for
        // Android.
        System.setProperty("org.xml.sax.driver", "org.xmlpull.v1.sax2.Driver");

        // These LastChange objects are created once per service instance and passed into every
        // rebuilt transport and rendering-control implementation, so pending events survive
        // createDevice calls.
        avTransportLastChange = new LastChange(new AVTransportLastChangeParser());
        renderingControlLastChange = new LastChange(new RenderingControlLastChangeParser());

    }

    /**
     * Each call builds fresh service managers and a new LocalDevice, replacing the fields; callers
     * that had the old device registered must unregister it first, as onConnectivityChanged and
     * renameDevice do.
     */
    final void createDevice() {
        LocalService<AViaConnectionManagerService> connectionManagerService =
                binder.read(AViaConnectionManagerService.class);
        connectionManager =
                new DefaultServiceManager<AViaConnectionManagerService>(connectionManagerService) {
                    @Override
                    protected AViaConnectionManagerService createServiceInstance() {
                        return new AViaConnectionManagerService();
                    }
                };
        // Links the service model back to its manager so incoming actions reach the implementation
        // the manager creates.
        connectionManagerService.setManager(connectionManager);


        LocalService<AviaTransportService> avTransportService =
                binder.read(AviaTransportService.class);
        avTransport =
                new DefaultServiceManager<AviaTransportService>(avTransportService) {
                    @Override
                    protected AviaTransportService createServiceInstance() {
                        return new AviaTransportService(
                                avTransportLastChange
                        );
                    }

                    @Override
                    protected int getLockTimeoutMillis() {
                        // Actions on the transport service wait up to 5000 ms for the manager's
                        // lock.
                        return 5000;
                    }
                };
        avTransportService.setManager(avTransport);


        LocalService<AviaRenderingControl> renderingControlService =
                binder.read(AviaRenderingControl.class);
        renderingControl =
                new DefaultServiceManager<AviaRenderingControl>(renderingControlService) {
                    @Override
                    protected AviaRenderingControl createServiceInstance() {
                        // Looked up when the manager creates the implementation, not when the
                        // device is built.
                        AudioManager audioManager =
                                (AudioManager) getSystemService(Context.AUDIO_SERVICE);

                        return new AviaRenderingControl(
                                renderingControlLastChange,
                                audioManager
                        );
                    }
                };
        renderingControlService.setManager(renderingControl);


        //	Setup the Physical device pieces
        try {
            SharedPreferences defaultSharedPreferences;
            defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

            String mFriendlyName = defaultSharedPreferences.getString("DLNARendererName", getString(R.string.default_renderer_name));
            // Reuse the stored UUID so the renderer keeps the same UDN across restarts
            String uuidtext = defaultSharedPreferences.getString("DLNARendererUUID", UUID.randomUUID().toString());
            SharedPreferences.Editor prefs = defaultSharedPreferences.edit();
            // apply() writes asynchronously; rewriting an existing value on later runs leaves it
            // unchanged.
            prefs.putString("DLNARendererUUID", uuidtext).apply();


            UDN udn = new UDN(uuidtext);
            if (Logger.isLoggable(Log.VERBOSE))
                Logger.logPair("udn", udn.toString());
            DeviceIdentity di = new DeviceIdentity(udn);
            UDADeviceType udadt = new UDADeviceType("MediaRenderer", 1);

            DeviceDetails dd = new DeviceDetails(
                    mFriendlyName,
                    new ManufacturerDetails("Example Devices Corp"),
                    new ModelDetails(MODEL_NAME, MODEL_NAME, MODEL_VERSION));

            device = new LocalDevice(
                    di,
                    udadt,
                    dd,
                    new Icon[]{createDefaultDeviceIcon()},
                    new LocalService[]{avTransportService, connectionManagerService, renderingControlService}
            );
        } catch (ValidationException e) {
            // Wrapping turns a model validation failure into an unchecked exception thrown to
            // whoever called createDevice.
            throw new RuntimeException(e);
        }

        // Hands the shared transport LastChange to the media player facade after each rebuild.
        MediaPlayerFacade.getInstance(avTransportLastChange);
    }

    public static Context getStaticContext() {
        return mStaticContext;
    }

    /**
     * Does nothing unless both the device and the UPnP connection exist; otherwise it adds the
     * device and immediately sends advertisements for local devices.
     */
    private void registerExistingDevice() {
        if ((device != null) && (upnpService != null)) {
            upnpService.getRegistry().addDevice(device, new DiscoveryOptions(true, true));

            upnpService.getRegistry().advertiseLocalDevices();
            deviceRegistered = true;
        }
    }

    public static void setStaticContext(Context ServerContext) {
        mStaticContext = ServerContext;
    }

    /**
     * Both preferences must be true. Example: on a device without the TV feature and with no
     * stored values, launchRendererAtBootup defaults to true but DLNARenderer defaults to false,
     * so the result is false; on a TV device both default to true.
     */
    final boolean shouldRendererBeRunningOnBootup() {
        boolean bDefaultEnabled = getPackageManager().hasSystemFeature("com.google.android.tv");

        SharedPreferences defaultPreferencesAOM = PreferenceManager.getDefaultSharedPreferences(this);
        boolean bRunAtBootup = defaultPreferencesAOM.getBoolean("launchRendererAtBootup",
                true);

        boolean bRenderToDevice = defaultPreferencesAOM.getBoolean("DLNARenderer",
                bDefaultEnabled);

        return (bRunAtBootup && bRenderToDevice);
    }

    /**
     * Same guard as registration; with either value null, deviceRegistered keeps its old value.
     */
    private void unregisterExistingDevice() {
        if ((device != null) && (upnpService != null)) {
            upnpService.getRegistry().removeDevice(device);
            deviceRegistered = false;
        }
    }

    /**
     * Reads a 48x48 PNG (depth 8) from the classpath, served under the relative URI root_icon.png;
     * any exception is logged and null is returned.
     */
    protected Icon createDefaultDeviceIcon() {
        Icon icon = null;

        try {
            URI iconuri = new URI("root_icon.png");
            InputStream is = this.getClass().getResourceAsStream("/res/drawable-nodpi/ic_dlna_server.png");

            try {
                icon = new Icon("image/png", 48, 48, 8, iconuri.toString(), is);
            } finally {
                if (is != null) {
                    is.close();
                }
            }

        } catch (Exception e) {
            Logger.logError(" exception getting icon ", e);
            return null;
        }

        return icon;
    }

    public void disableRendererOnNetwork() {
        unregisterExistingDevice();
    }

    public void enableRendererOnNetwork() {
        registerExistingDevice();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returns the local binder, so bound clients in the same process get this service object
        // directly.
        return mBinder;
    }

    @Override
    public void onConnectivityChanged(NetworkInfo oldNetwork, NetworkInfo newNetwork) {
        // A registered device is removed, rebuilt and added again so it is advertised on the new
        // network; an unregistered one is only rebuilt for a later enable.
        if (deviceRegistered) {
            disableRendererOnNetwork();
            createDevice();
            enableRendererOnNetwork();
        } else {
            createDevice();
        }
    }

    @Override
    public void onCreate() {
        // Set before anything else so code triggered during startup can already read the static
        // context.
        setStaticContext(getApplicationContext());

        super.onCreate();

        // Registers for network changes, which drive onConnectivityChanged for the life of the
        // service.
        ConnectivityNotifier.getInstance().addListener(this);

        try {
            Context appContext = getApplicationContext();
            appContext.bindService(
                    new Intent(appContext, AviaUpnpServiceImpl.class),
                    serviceConnection,
                    Context.BIND_AUTO_CREATE
            );

            disableRendererOnNetwork();

            // Registration is inside the try, so if binding throws first, the receiver is never
            // registered; onDestroy tolerates that.
            registerReceiver(fireAvTransportReceiver, new IntentFilter("com.selteza.android.avrtansport.fire"));
        } catch (Exception e) {
            Logger.logError("Error Connecting");
        }

    }

    @Override
    public void onDestroy() {
        // Removes the connectivity listener so a later network change cannot rebuild or publish
        // the device.
        super.onDestroy();
        ConnectivityNotifier.getInstance().removeListener(this);

        unregisterExistingDevice();

        // Unbinding lets the UPnP service stop if nothing else is bound to it.
        getApplicationContext().unbindService(serviceConnection);

        // unbindService throws if the connection is not bound, so the flag guards the call.
        if (mAudioServiceBound) {
            unbindService(mConnection);
            mAudioServiceBound = false;
        }

        try {
            // Throws if the receiver was never registered, for example after a failure in
            // onCreate, hence the catch.
            unregisterReceiver(fireAvTransportReceiver);
        } catch (Exception e) {
            Logger.logError("Caught Exception unregistering Receiver");
        }
    }

    private BroadcastReceiver fireAvTransportReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Checks the action again, since onReceive can run with any intent that matched the
            // filter.
            if ((intent != null) && "com.selteza.android.avrtansport.fire".equals(intent.getAction())) {
                if (avTransport != null) {
                    // Sends every accumulated transport change to subscribers in one event, then
                    // resets so the next broadcast carries only newer changes.
                    avTransport.getImplementation().getLastChange().fire(avTransport.getImplementation().getPropertyChangeSupport());
                    avTransport.getImplementation().getLastChange().reset();
                }
            }
        }
    };

    /**
     * Set from bindService's result in onStartCommand and cleared in onDestroy; prevents binding
     * twice when the service is started repeatedly.
     */
    private boolean mAudioServiceBound = false;

    private ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            AudioService.LocalBinder audioService = (AudioService.LocalBinder) service;
            // Passes the audio service binder to the facade; it is cleared on disconnect so the
            // facade does not keep a dead binder.
            MediaPlayerFacade.getInstanceWithOutChecking().setAudioInterface(audioService);
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            MediaPlayerFacade.getInstanceWithOutChecking().setAudioInterface(null);
        }
    };

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        Logger.logVerbose("onStartCommand");

        // The audio service is only started on TV devices with the renderer launch preference enabled
        boolean bStartAudioService = false;
        // Without the TV feature, bStartAudioService stays false, so the audio service is neither
        // started nor bound.
        if (getPackageManager().hasSystemFeature("com.google.android.tv")) {
            SharedPreferences defaultPreferencesAOM = PreferenceManager.getDefaultSharedPreferences(this);

            bStartAudioService = defaultPreferencesAOM.getBoolean("launchRendererAtBootup",
                    true);
        }


        if (bStartAudioService) {
            // Starting the service as well as binding keeps it running independently of this
            // binding.
            startService(new Intent(this, AudioService.class));
            if (!mAudioServiceBound) {
                mAudioServiceBound = bindService(new Intent(this, AudioService.class), mConnection, Context.BIND_AUTO_CREATE);
            }
        }

        // Asks the system to recreate this service after it is killed.
        return START_STICKY;
    }

    /**
     * Rebuilds the device so a changed DLNARendererName preference takes effect, re-publishing
     * only when the old device was registered.
     */
    public void renameDevice() {
        if (deviceRegistered) {
            disableRendererOnNetwork();
            createDevice();
            enableRendererOnNetwork();
        } else {
            createDevice();
        }
    }

    /**
     * Class used for the client Binder.  Because we know this service always
     * runs in the same process as its clients, we don't need to deal with IPC.
     */
    public class LocalBinder extends Binder {
        /**
         * Returns the running service instance itself; this works only for clients in the same
         * process.
         */
        public MediaRendererService getService() {
            return MediaRendererService.this;
        }
    }

}
