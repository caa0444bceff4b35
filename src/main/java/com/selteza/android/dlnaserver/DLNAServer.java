/*
 * Android service that publishes a UPnP MediaServer device offering a content directory and a
 * connection manager. onCreate subscribes to connectivity changes, binds to the UPnP service and
 * registers the refresh receiver. onStartCommand builds the device when it is missing or renamed,
 * and holds or drops Wi-Fi and wake locks according to preferences. registerDevice does nothing
 * until both the device is built and the UPnP service is bound, so whichever of those finishes
 * second performs the registration. A connectivity change rebuilds and re-registers the device,
 * and onDestroy undoes each setup step.
 */
package com.selteza.android.dlnaserver;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.IBinder;
import android.os.PowerManager;
import android.preference.PreferenceManager;

import com.splunk.mint.Mint;
import com.selteza.android.logging.Logger;
import com.selteza.android.mediaplayer.R;
import com.selteza.android.upnp.AviaUpnpServiceImpl;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.net.URI;
import java.util.UUID;

import org.fourthline.cling.android.AndroidUpnpService;
import org.jupnp.binding.annotations.AnnotationLocalServiceBinder;
import org.jupnp.model.DefaultServiceManager;
import org.jupnp.model.DiscoveryOptions;
import org.jupnp.model.meta.DeviceDetails;
import org.jupnp.model.meta.DeviceIdentity;
import org.jupnp.model.meta.Icon;
import org.jupnp.model.meta.LocalDevice;
import org.jupnp.model.meta.LocalService;
import org.jupnp.model.meta.ManufacturerDetails;
import org.jupnp.model.meta.ModelDetails;
import org.jupnp.model.types.UDADeviceType;
import org.jupnp.model.types.UDN;
import org.jupnp.support.connectionmanager.ConnectionManagerService;

public class DLNAServer extends Service implements ConnectivityListener
{
    /**
     * Static and shared: DLNAServiceConnection sets it when the bind completes and clears it on
     * disconnect; null makes registration and unregistration no-ops.
     */
    public static AndroidUpnpService upnpService;
    private LocalDevice localDevice = null;
    /**
     * The name the current device was built with; onStartCommand compares it with the stored
     * preference to decide whether to rebuild.
     */
    private String serverName = null;
    private WifiManager.WifiLock wifiLock = null;
    private PowerManager.WakeLock wakeLock = null;
    private BroadcastReceiver refreshReceiver = new RefreshReceiver(this);
    private ServiceConnection serviceConnection = new DLNAServiceConnection(this);

    /**
     * Package-private so DLNAServiceConnection and RefreshReceiver can call it; safe to call
     * repeatedly, as it returns silently while either the device or the UPnP service is missing.
     */
    final void registerDevice()
    {
        if (localDevice != null && upnpService != null)
        {
            // Add the default local device
            upnpService.getRegistry().addDevice(localDevice, new DiscoveryOptions(true, true));
            upnpService.getRegistry().advertiseLocalDevices();
        }
    }

    /**
     * The device reference is dropped only when it was actually removed from a registry; with no
     * bound service it is kept, and buildLocalDevice replaces it anyway.
     */
    private void unregisterDevice()
    {
        if (localDevice != null && upnpService != null)
        {
            upnpService.getRegistry().removeDevice(localDevice);
            localDevice = null;
        }
    }

    /**
     * Returns true only if every step completes; on any exception the device is left null and
     * false is returned, so restartDevice skips registration.
     */
    private boolean buildLocalDevice()
    {
        boolean retVal = false;

        try
        {
            // Give the device a UDN (Unique Device Name) a random, but stable name.
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
            serverName = prefs.getString("DLNAServerName",
                    getString(R.string.default_server_name));
            // A random UUID is generated only when none is stored, and the value is written back
            // each time. The first run saves a new UUID and later runs reuse it, so the device
            // keeps the same UDN across restarts.
            String randomUuid = prefs.getString("DLNAServerUUID",
                    UUID.randomUUID().toString());
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("DLNAServerUUID", randomUuid);
            editor.apply();
            UDN udn = new UDN(randomUuid);
            Logger.logDebug("DLNAServer UND = " + udn);
            DeviceIdentity di = new DeviceIdentity(udn);

            // The device type: MediaServer, version 1.
            UDADeviceType udadt = new UDADeviceType("MediaServer", 1);

            // The device descriptor to expose in the UPnP interface.
            DeviceDetails details = new DeviceDetails(serverName, new ManufacturerDetails("Selteza-Central"),
                    new ModelDetails("aVia Media Player", "Shared local content.", "v1"));

            // Describe the MediaServer device icon.
            URI iconUri = new URI("root_icon.png");
            // The cast needs the drawable to be a BitmapDrawable; anything else throws
            // ClassCastException, which the catch turns into a failed build.
            Bitmap bm = ((BitmapDrawable) getResources().getDrawable(
                    R.drawable.ic_dlna_server)).getBitmap();

            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            // The bitmap is encoded to PNG in memory; the quality value is ignored for the
            // lossless PNG format.
            bm.compress(Bitmap.CompressFormat.PNG, 100, stream);
            ByteArrayInputStream bis = new ByteArrayInputStream(stream.toByteArray());

            // The icon is declared as 48x48 with depth 8 and is served under the relative URI
            // root_icon.png, with the encoded bytes as its data.
            Icon icon = new Icon("image/png", 48, 48, 8, iconUri.toString(), bis);

            // Fill out the device's services.
            LocalService ls = new AnnotationLocalServiceBinder().read(MediaContentDirectory.class);
            // Each service is read from its annotated class and given a manager that creates
            // instances of that class to handle actions.
            ls.setManager(new DefaultServiceManager<>(ls, MediaContentDirectory.class));

            LocalService cls = new AnnotationLocalServiceBinder().read(ConnectionManagerService.class);
            cls.setManager(new DefaultServiceManager<>(cls, ConnectionManagerService.class));

            // Create the root device.
            localDevice = new LocalDevice(di, udadt, details, icon, new LocalService[] { ls, cls });

            retVal = true;
        }
        catch (Exception ex)
        {
            Mint.logException(ex);
            Logger.logError(getString(R.string.debug_exception_caught) + ex);
            localDevice = null;
        }

        return retVal;
    }


    /**
     * The old device is removed from the registry before its reference is replaced by the rebuild;
     * the new one is registered only if the build succeeded.
     */
    public void restartDevice()
    {
        unregisterDevice();
        if (buildLocalDevice())
        {
            registerDevice();
        }
    }

    /*
     * (non-Javadoc)
     * @see android.app.Service#onBind(android.content.Intent)
     */
    @Override
    public IBinder onBind(Intent intent)
    {
        // Binding is not offered; the service is only started.
        return null;
    }

    /*
     * (non-Javadoc)
     * @see com.selteza.android.dlnaserver.ConnectivityListener#onConnectivityChanged(NetworkInfo, NetworkInfo)
     */
    @Override
    public void onConnectivityChanged(NetworkInfo previousNetworkInfo, NetworkInfo newNetworkInfo)
    {
        // Make sure our local device knows about the changes.
        restartDevice();
    }

    /*
     * (non-Javadoc)
     * @see android.app.Service#onCreate()
     */
    @Override
    public void onCreate()
    {
        super.onCreate();

        // Register for notifications for connectivity changes.
        ConnectivityNotifier.getInstance().addListener(this);

        try
        {
            // Bind to our upnp service.
            Context context = getApplicationContext();
            // BIND_AUTO_CREATE starts the UPnP service if it is not running; the connection
            // callback arrives later, and it performs the device registration.
            context.bindService(new Intent(context, AviaUpnpServiceImpl.class), serviceConnection,
                    Context.BIND_AUTO_CREATE);

            // Register our refresh receiver.
            IntentFilter filter = new IntentFilter("com.selteza.android.mediaplayer.refresh_dlna_server");
            // Registered dynamically, so it has to be unregistered in onDestroy.
            registerReceiver(refreshReceiver, filter);

            DlnaHttpServer.getInstance();
        }
        catch (Exception e)
        {
            // An exception here skips whichever of the remaining setup steps had not yet run.
            Logger.logError("Error Connecting", e);
        }
    }

    /*
     * (non-Javadoc)
     * @see android.app.Service#onDestroy()
     */
    @Override
    public void onDestroy()
    {
        // Tear down the local device that we registered.
        unregisterDevice();

        // Unregister ourselves for connection notifications.
        ConnectivityNotifier.getInstance().removeListener(this);

        // Unbind from our service.
        Context context = getApplicationContext();
        // Unbinding is done after the device has already been removed through upnpService.
        context.unbindService(serviceConnection);

        // Unregister our receiver.
        unregisterReceiver(refreshReceiver);

        // Release our WifiLock.
        if (null != wifiLock)
        {
            // Locks are released and nulled, so a later onStartCommand would create new ones.
            wifiLock.release();
            wifiLock = null;
        }

        // Release our WakeLock.
        if (null != wakeLock)
        {
            wakeLock.release();
            wakeLock = null;
        }

        DlnaHttpServer.warmUp();

        // The superclass call comes last, after all of this service's resources are released.
        super.onDestroy();
    }

    /*
     * (non-Javadoc)
     * @see android.app.Service#onStartCommand(android.content.Intent, int, int)
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        Logger.logVerbose("onStartCommand");

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);

        // This local shadows the field; the test below compares the preference against the name
        // the device was built with.
        String serverName = prefs.getString("DLNAServerName",
                getString(R.string.default_server_name));

        // If this is the first time, or there is a new device name, then create the device.
        if ((localDevice == null) || (this.serverName == null) || !this.serverName.equals(serverName))
        {
            // Rebuilds when no device exists yet or the name changed; for example, a field value
            // of "A" with a stored preference of "B" unregisters the old device and publishes one
            // named "B".
            restartDevice();
        }

        // Create a WifiLock if we haven't already
        if (wifiLock == null)
        {
            WifiManager mgr = (WifiManager) getSystemService(WIFI_SERVICE);
            wifiLock = mgr.createWifiLock(WifiManager.WIFI_MODE_FULL,
                    DLNAServer.class.getName());
            // Not reference-counted, so one release undoes any number of acquires from repeated
            // onStartCommand calls.
            wifiLock.setReferenceCounted(false);
        }

        // Create a WakeLock if we haven't already
        if (wakeLock == null)
        {
            PowerManager mgr = (PowerManager) getSystemService(POWER_SERVICE);
            wakeLock = mgr.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
                    DLNAServer.class.getName());
            wakeLock.setReferenceCounted(false);
        }

        // Both locks default to off when the preference is unset, so a first start releases both.
        boolean wifi = prefs.getBoolean("WiFiLock", false);
        boolean wake = prefs.getBoolean("WakeLock", false);

        // Handle the wifi lock
        if (wifi)
        {
            wifiLock.acquire();
            Logger.logDebug("Wifi lock acquired.");
        }
        else
        {
            wifiLock.release();
            Logger.logDebug("Wifi lock released.");
        }

        // Handle the wake lock
        if (wake)
        {
            wakeLock.acquire();
            Logger.logDebug("Wake lock acquired.");
        }
        else
        {
            wakeLock.release();
            Logger.logDebug("Wake lock released.");
        }

        // START_STICKY lets the system recreate the service after it is killed, possibly with a
        // null intent; the intent is not read here.
        return START_STICKY;
    }
}
