/*
 * Passes USB and storage drive events to a single SourceListener. The constructor hooks one
 * StorageListener to both StorageMonitor and DriveManager, then starts a background drive scan.
 * Mounted drives go to the delegate, or wait in pendingDrives until addListener supplies one.
 * Media changes and unmounted paths send a browser refresh broadcast and start a rescan through
 * ScanManager.
 */
package com.selteza.android.rmms.device.usb;

import android.content.Intent;

import com.selteza.android.constants.MediaConstants.MediaType;
import com.selteza.android.mediaplayer.ui.activities.MainActivity;
import com.selteza.android.rmms.device.DeviceListenerRegistrar;
import com.selteza.android.rmms.device.SourceListener;
import com.selteza.android.rmms.device.usb.storage.DriveListener;
import com.selteza.android.rmms.device.usb.storage.DriveManager;
import com.selteza.android.rmms.device.usb.storage.StorageEventListener;
import com.selteza.android.rmms.device.usb.storage.StorageMonitor;
import com.selteza.android.rmms.scan.ScanManager;
import com.selteza.android.structure.MemorySource;

import java.util.ArrayList;

public class UsbDeviceManager implements DeviceListenerRegistrar {
    /**
     * Only one delegate is kept; addListener replaces any earlier one.
     */
    SourceListener delegate = null;
    ArrayList<MemorySource> pendingDrives = new ArrayList<MemorySource>();

    @Override
    public void addListener(SourceListener listener) {
        // Passing null clears the delegate and keeps the pending drives for a later call.
        this.delegate = listener;
        // Add all pending drives to this listener plz
        if (delegate != null) {
            for (MemorySource drive : pendingDrives) {
                delegate.onSourceAdded(drive);
            }
            pendingDrives.clear();
        }
    }

    public UsbDeviceManager() {
        DriveManager manager = DriveManager.getInstance();
        // The order matters. Building the monitor already scans drives through DriveManager. The
        // reset below then clears that list and its initialized flag, so startAsyncScan rebuilds
        // it and reports each drive to this listener.
        StorageMonitor monitor = StorageMonitor.getInstance();
        StorageListener drivelistener = new StorageListener();
        monitor.addListener(drivelistener);
        manager.reset();
        manager.addListener(drivelistener);
        manager.startAsyncScan();
    }

    public class StorageListener implements StorageEventListener, DriveListener {

        @Override
        public void onMediaChanged(MediaType type) {
            MainActivity.getInstance().sendBroadcast(new Intent("com.selteza.android.refresh_browser_fragment"));
            ScanManager.getInstance(MainActivity.getAppContext()).rescanAll();
        }

        @Override
        public void onScanStarted(String path) {

        }

        @Override
        public void onPathUnmounted(String path) {
            MainActivity.getInstance().sendBroadcast(new Intent("com.selteza.android.refresh_browser_fragment"));
            ScanManager.getInstance(MainActivity.getAppContext()).startDefaultScan();
        }

        @Override
        public void onDriveMounted(MemorySource drive) {
            if (delegate != null) {
                delegate.onSourceAdded(drive);
            } else {
                // With no delegate yet, the drive waits here and is replayed by addListener in
                // mount order.
                pendingDrives.add(drive);
            }
        }

        @Override
        public void onDriveUnmounted(MemorySource drive) {
            if (delegate != null) {
                delegate.onSourceRemoved(drive);
            } else {
                // Dropping it from the pending list keeps a drive that came and went from being
                // reported later.
                pendingDrives.remove(drive);
            }
        }
    }
}
