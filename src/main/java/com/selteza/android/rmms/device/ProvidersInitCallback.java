/*
 * Database callback that runs once the purge issued by the network DeviceManager finishes. It
 * installs the DLNA, USB and three further registrars in the manager's providers table and
 * subscribes the listener to each. Each registrar is put in the table before the listener is added
 * to it. The UPnP registrar also receives the listener as its renderer listener.
 */
package com.selteza.android.rmms.device;

import com.selteza.android.constants.MediaConstants;
import com.selteza.android.logging.Logger;
import com.selteza.android.rmms.database.BaseDbTask;
import com.selteza.android.rmms.device.dropbox.DropboxRegistry;
import com.selteza.android.rmms.device.facebook.LocalRegistry;
import com.selteza.android.rmms.device.picasa.PicasaRegistry;
import com.selteza.android.rmms.device.upnp.UpnpDeviceManager;
import com.selteza.android.rmms.device.usb.UsbDeviceManager;

class ProvidersInitCallback extends BaseDbTask<Void> {
    final DeviceManager manager;
    /**
     * In practice the same DeviceManager, since its constructor passes this for both arguments.
     */
    final DeviceManager deviceListener;

    ProvidersInitCallback(DeviceManager manager, DeviceManager listener) {
        this.manager = manager;
        this.deviceListener = listener;
    }

    @Override
    public void onResult(Void result) {
        Logger.logDebug("AllSources are set to offline");
        DeviceListenerRegistrar dlnaRegistrar = UpnpDeviceManager.getInstance();
        manager.providers.put(MediaConstants.SourceType.DLNA, dlnaRegistrar);
        dlnaRegistrar.addListener(this.deviceListener);
        ((UpnpDeviceManager)dlnaRegistrar).setRendererListener((RendererListener) this.deviceListener);

        // For the network instance this is the first USB entry; the DLNA registrar and the last
        // three are shared instances obtained through getInstance.
        DeviceListenerRegistrar usbRegistrar = new UsbDeviceManager();
        manager.providers.put(MediaConstants.SourceType.USB, usbRegistrar);
        usbRegistrar.addListener(this.deviceListener);
        
        DeviceListenerRegistrar facebookRegistrar = LocalRegistry.getInstance();
        manager.providers.put(MediaConstants.SourceType.FACEBOOK, facebookRegistrar);
        facebookRegistrar.addListener(deviceListener);
        DeviceListenerRegistrar picasaRegistrar = PicasaRegistry.getInstance();
        manager.providers.put(MediaConstants.SourceType.PICASA, picasaRegistrar);
        picasaRegistrar.addListener(deviceListener);
        DeviceListenerRegistrar dropboxRegistrar = DropboxRegistry.getInstance();
        manager.providers.put(MediaConstants.SourceType.DROPBOX, dropboxRegistrar);
        dropboxRegistrar.addListener(deviceListener);
    }
}
