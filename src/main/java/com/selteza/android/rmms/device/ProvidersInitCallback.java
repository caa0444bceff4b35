package com.selteza.android.rmms.device;

import com.selteza.android.constants.MediaConstants;
import com.selteza.android.logging.Logger;
import com.selteza.android.rmms.database.BaseDbTask;
import com.selteza.android.rmms.device.dropbox.DropboxRegistry;
import com.selteza.android.rmms.device.facebook.LocalRegistry;
import com.selteza.android.rmms.device.picasa.PicasaRegistry;
import com.selteza.android.rmms.device.upnp.UpnpDeviceManager;
import com.selteza.android.rmms.device.usb.UsbDeviceManager;

/**
 * Runs after purgeAll succeeds and registers every remote provider, so sources are reported only
 * after that purge.
 */
class ProvidersInitCallback extends BaseDbTask<Void> {
    final DeviceManager manager;
    final DeviceManager deviceListener;

    ProvidersInitCallback(DeviceManager manager, DeviceManager listener) {
        this.manager = manager;
        this.deviceListener = listener;
    }

    @Override
    public void onResult(Void result) {
        Logger.logDebug("AllSources are set to offline");
        // The DLNA provider also reports renderers, so the manager is set as its renderer listener
        // too.
        DeviceListenerRegistrar registrar = UpnpDeviceManager.getInstance();
        // Each provider goes into the map before addListener, since a registrar may report sources
        // as soon as it gets a listener.
        manager.providers.put(MediaConstants.SourceType.DLNA, registrar);
        registrar.addListener(this.deviceListener);
        ((UpnpDeviceManager)registrar).setRendererListener((RendererListener) this.deviceListener);

        DeviceListenerRegistrar registrar2 = new UsbDeviceManager();
        manager.providers.put(MediaConstants.SourceType.USB, registrar2);
        registrar2.addListener(this.deviceListener);
        
        DeviceListenerRegistrar registrar3 = LocalRegistry.getInstance();
        manager.providers.put(MediaConstants.SourceType.FACEBOOK, registrar3);
        registrar3.addListener(deviceListener);
        DeviceListenerRegistrar registrar4 = PicasaRegistry.getInstance();
        manager.providers.put(MediaConstants.SourceType.PICASA, registrar4);
        registrar4.addListener(deviceListener);
        DeviceListenerRegistrar registrar5 = DropboxRegistry.getInstance();
        manager.providers.put(MediaConstants.SourceType.DROPBOX, registrar5);
        registrar5.addListener(deviceListener);
    }
}
