/*
 * Receives device changes from the scan manager and posts a NoMediaFoundToast for each one to the
 * sources fragment's static UI handler, which moves the work onto that handler's thread.
 */
package com.selteza.android.mediaplayer.ui.fragments;

import com.selteza.android.rmms.device.MediaDevice;
import com.selteza.android.rmms.scan.ScanManager;

class DeviceSourceListener implements ScanManager.DeviceListener {

    final SourcesFragment fragment;

    DeviceSourceListener(SourcesFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onDeviceChanged(MediaDevice device) {
        SourcesFragment.uiHandler.post(new NoMediaFoundToast(this, device));
    }
}
