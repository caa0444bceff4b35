/*
 * Tracks UPnP media servers and renderers found on the network and forwards their arrival, change
 * and removal to one SourceListener and one RendererListener. Its singleton constructor binds the
 * UPnP Android service; UpnpServiceConnection then stores the service in the static upnpService,
 * feeds already known remote devices through addDevice and registers DeviceRegistryListener, whose
 * callbacks call addDevice and removeDevice. Servers are kept in a table keyed by UDN string and
 * renderers in a list, and observers of either are notified after each addition. Methods that need
 * the service return early or defer while upnpService is null.
 */
package com.selteza.android.rmms.device.upnp;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.util.Log;

import com.selteza.android.helpers.NotifyingHashtable;
import com.selteza.android.helpers.NotifyingVector;
import com.selteza.android.logging.Logger;
import com.selteza.android.mediaplayer.ui.activities.MainActivity;
import com.selteza.android.rmms.device.DeviceListenerRegistrar;
import com.selteza.android.rmms.device.Identifiable;
import com.selteza.android.rmms.device.MediaDevice;
import com.selteza.android.rmms.device.RendererListener;
import com.selteza.android.rmms.device.SourceListener;
import com.selteza.android.rmms.scan.ScanManager;
import com.selteza.android.structure.DlnaServer;
import com.selteza.android.structure.MediaRenderer;
import com.selteza.android.upnp.AviaUpnpServiceImpl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.fourthline.cling.android.AndroidUpnpService;
import org.jupnp.model.meta.Device;
import org.jupnp.model.meta.RemoteDevice;
import org.jupnp.model.types.UDN;
import org.jupnp.registry.DefaultRegistryListener;
import org.jupnp.registry.Registry;

/**
 * A singleton object that contains a list of scanned devices.
 */
public final class UpnpDeviceManager implements DeviceListenerRegistrar {

    /**
     * Volatile for the double-checked locking in getInstance.
     */
    private static volatile UpnpDeviceManager instance = null;

    /**
     * Static and package-visible so UpnpServiceConnection can set it on connect and clear it on
     * disconnect; null until then.
     */
    static AndroidUpnpService upnpService = null;

    /**
     * Only one source listener is held; addListener replaces any previous one.
     */
    private SourceListener sourceListener;
    private RendererListener rendererListener;
    private NotifyingHashtable<String, MediaDevice> sources;
    private NotifyingVector<Identifiable> renderers;
    DeviceRegistryListener registryListener;
    /**
     * Set when initialSearch runs before the service is connected, so onServiceConnected performs
     * the full search instead of the targeted ones.
     */
    boolean searchPending;
    private DlnaServerRegistry dlnaServers;
    private ServiceConnection serviceConnection;

    private UpnpDeviceManager() {
        sourceListener = null;
        rendererListener = null;
        sources = new NotifyingHashtable<String, MediaDevice>();
        renderers = new NotifyingVector<Identifiable>();
        registryListener = new UpnpDeviceManager.DeviceRegistryListener();
        searchPending = false;
        // Obtaining the registry here queues its rule download if it was not yet created.
        dlnaServers = DlnaServerRegistry.getInstance();
        serviceConnection = new UpnpServiceConnection(this);

        try {
            Context context = MainActivity.getAppContext();
            // BIND_AUTO_CREATE starts the service if needed; a failure is only logged and
            // upnpService stays null.
            context.bindService(new Intent(context, AviaUpnpServiceImpl.class), serviceConnection, Context.BIND_AUTO_CREATE);
        } catch (Throwable t) {
            Logger.logError("Error connecting to AviaUpnpSericeImpl.", t);
        }
    }

    public static UpnpDeviceManager getInstance() {
        if(instance == null) {
            synchronized (UpnpDeviceManager.class) {
                if(instance == null) {
                    instance = new UpnpDeviceManager();
                }
            }
        }

        return instance;
    }

    /**
     * Devices of any other type are ignored.
     */
    void addDevice(Device device) {
        String type = device.getType().getType();

        if("MediaServer".equals(type)) {
            DlnaServer source = new DlnaServer(device, true);

            synchronized (sources) {
                String identifier = device.getIdentity().getUdn().getIdentifierString();
                // A server seen again under the same UDN replaces the old entry and is reported as
                // changed rather than added.
                boolean previouslyFound = sources.containsKey(identifier);
                sources.put(identifier, source);

                if(sourceListener != null) {
                    if(previouslyFound)
                        sourceListener.onSourceChanged(source);
                    else
                        sourceListener.onSourceAdded(source);
                }

                // Trigger an event for anyone observing the sources hashtable.
                sources.notifyListener();
            }

        }
        else if("MediaRenderer".equals(type)) {
            MediaRenderer renderer = new MediaRenderer(device);

            synchronized (renderers) {
                // indexOf uses MediaRenderer.equals, so a rediscovered renderer equal to a stored
                // one replaces it in place.
                int pos = renderers.indexOf(renderer);
                if(pos >= 0) {
                    // Replace the existing entry.
                    renderers.set(pos, renderer);
                    if (rendererListener != null)
                        rendererListener.onRendererChanged(renderer);

                } else {
                    renderers.add(renderer);
                    if (rendererListener != null)
                        rendererListener.onRendererAdded(renderer);
                }

                // Trigger an event for anyone observing the renderers list.
                renderers.notifyListener();
            }
        }

    }

    private void removeDevice(Device device) {
        Logger.logDebug("Removing device: " + device);
        String type = device.getType().getType();

        if("MediaServer".equals(type)) {
            String identifier = device.getIdentity().getUdn().getIdentifierString();
            // An unknown UDN removes nothing and sends no event.
            DlnaServer source = (DlnaServer) sources.remove(identifier);

            if (source != null) {
                Logger.logDebug("Removing source: " + source);
                if (sourceListener != null) {
                    Logger.logDebug("Notifying listener that the source was removed.");
                    sourceListener.onSourceRemoved(source);
                }
            }

        }

        if("MediaRenderer".equals(type)) {
            // A fresh MediaRenderer is built only to locate the stored entry through equals.
            MediaRenderer renderer = new MediaRenderer(device);

            if(renderers.remove(renderer) && rendererListener != null)
                rendererListener.onRendererRemoved(renderer);
        }
    }

    public Device getRemoteDevice(String udn) {
        AndroidUpnpService upnpService = getUpnpService();

        if(upnpService == null) {
            Logger.logDebug("getRemoteDevice called when upnpService is null.");
            return null;
        }

        // The second argument asks the jupnp registry for root devices only.
        return upnpService.getRegistry().getRemoteDevice(new UDN(udn), true);
    }

    public void setRendererListener(RendererListener listener) {
        // Any listener already present is replaced, and the current renderers are replayed to the
        // new one as added so it starts with the full list.
        rendererListener = listener;

        if(rendererListener != null) {

            synchronized (renderers) {
                for(Identifiable renderer : renderers)
                    rendererListener.onRendererAdded(renderer);
            }
        }
    }

    @Override
    public void addListener(SourceListener listener) {
        // Like setRendererListener, this replaces the previous listener and replays every known
        // server as added, holding the sources lock so addDevice cannot change the table during
        // the replay.
        sourceListener = listener;

        if(sourceListener != null) {
            synchronized (sources) {
                for(MediaDevice source : sources.values())
                    sourceListener.onSourceAdded(source);
            }
        }
    }

    /**
     * Receives jupnp registry events for remote devices and routes them to addDevice and
     * removeDevice.
     */
    public class DeviceRegistryListener extends DefaultRegistryListener {

        @Override
        public void remoteDeviceAdded(Registry registry, final RemoteDevice device) {
            if(Logger.isLoggable(Log.INFO)) {
                Logger.logInfo("Found DLNA device: " + device.getDisplayString());
            }
            addDevice(device);
        }

        @Override
        public void remoteDeviceRemoved(Registry registry, final RemoteDevice device) {

            Logger.logInfo("Removed DLNA device: " + device.getDisplayString());
            removeDevice(device);
        }
    }
    
    public AndroidUpnpService getUpnpService() {
        return upnpService;
    }

    /**
     * Without a service the search is deferred through searchPending; with one it clears the flag
     * and searches for every device.
     */
    public void initialSearch() {
        AndroidUpnpService upnpService = getUpnpService();

        if(upnpService == null) {
            searchPending = true;
            Logger.logDebug("initialSearch called when upnpService is null.");
        }
        else {
            searchPending = false;
            upnpService.getControlPoint().search();
        }
    }

    public void refresh() {
        AndroidUpnpService upnpService = getUpnpService();

        if(upnpService == null) {
            Logger.logDebug("refresh called when upnpService is null.");
            return;
        }
        
        // Keep devices that are still being scanned; clear the rest from the device registry.
        Collection<RemoteDevice> remoteDevices = upnpService.getRegistry().getRemoteDevices();
        // Devices are collected here and removed after the loop, so the registry's collection is
        // not changed while it is iterated.
        List<RemoteDevice> list = new ArrayList<RemoteDevice>();
        ScanManager scanManager = ScanManager.getInstance(MainActivity.getAppContext());

        for(RemoteDevice device : remoteDevices) {
            boolean remove = true;
            // A temporary DlnaServer wraps each device so the scan manager can look up its scan
            // state.
            DlnaServer source = new DlnaServer(device, false);

            // Only a scan that has started and not yet finished keeps a device; never-scanned and
            // fully scanned devices are removed.
            if(scanManager.isScanStarted(source) && !scanManager.isScanComplete(source)) {
                remove = false;
            }

            if(remove)
                list.add(device);
        }

        // Remove devices from the list
        for (RemoteDevice device : list)
            upnpService.getRegistry().removeDevice(device);

        // The new search lets devices still on the network be found again.
        upnpService.getControlPoint().search();
    }

}
