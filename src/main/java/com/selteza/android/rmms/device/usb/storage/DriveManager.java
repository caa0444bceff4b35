/*
 * Keeps the process-wide list of storage drives as MemorySource entries and tells DriveListeners
 * when drives appear or go. scanMountPoints builds the list once, from primary external storage,
 * /proc/mounts and a fallback entry. getDrives runs that scan inline, while startAsyncScan runs it
 * in the background and then reports every drive as mounted. reset empties the list so the next
 * scan starts over, and mountDrive and unmountDrive change single entries by path. The list is a
 * DriveVector, so adding a drive whose hash id is already present has no effect.
 */
package com.selteza.android.rmms.device.usb.storage;

import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;

import com.selteza.android.logging.Logger;
import com.selteza.android.structure.LocalDatabaseSource;
import com.selteza.android.structure.MemorySource;
import com.selteza.android.structure.UsbStorageSource;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.Vector;

public class DriveManager {
    private static volatile DriveManager instance = null;

    public static DriveManager getInstance() {
        if (instance == null) {
            synchronized(DriveManager.class) {
                if (instance == null) {
                    instance = new DriveManager();
                }
            }
        }

        return instance;
    }

    /**
     * Set at the start of a scan, so later calls to scanMountPoints do nothing until reset clears
     * it.
     */
    private boolean initialized = false;
    private boolean includeRoot = false;
    private Vector<DriveListener> listeners = new Vector<DriveListener>();
    /**
     * Package-visible because DriveVector reads it to check for duplicates before each add.
     */
    Vector<MemorySource> drives = new DriveVector(this);

    private DriveManager() {}

    /**
     * Returns the listed drive whose file path equals uri; otherwise returns a new
     * UsbStorageSource for uri, which is not added to the list.
     */
    private MemorySource findDrive(String uri) {
        for (Object item : drives.toArray()) {
            if (item instanceof MemorySource) {
                MemorySource drive = (MemorySource)item;
                if (drive != null && drive.getFilePath() != null && drive.getFilePath().equals(uri)) {
                    return drive;
                }
            }
        }
        return new UsbStorageSource(uri);
    }

    private void scanMountPoints() {
        synchronized(this) {
            if (!initialized) {
                initialized = true;
                // A LocalDatabaseSource leads the list only while primary external storage is
                // mounted.
                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    drives.add(new LocalDatabaseSource());
                }

                UsbStorageSource root = null;
                if (includeRoot) {
                    root = new UsbStorageSource("/");
                    root.setTitle("/");
                    drives.add(root);
                }

                // The primary external storage path is added up front and may be taken out again
                // in the loop below.
                String extPath = getExternalStoragePath();
                MemorySource extDrive = null;
                if (extPath != null) {
                    extDrive = new UsbStorageSource(extPath);
                    drives.add(extDrive);
                }
                try {
                    BufferedReader reader = new BufferedReader(new FileReader("/proc/mounts"));
                    String mountLine;
                    while ((mountLine = reader.readLine()) != null) {
                        String[] items = mountLine.split(" +");
                        // Fields are device, mount point and filesystem type
                        if (items.length >= 3) {
                            String filesystem = items[2];
                            String path = items[1];
                            // media_rw mounts are reachable under /storage
                            if (path.contains("/media_rw/")) {
                                // Example: "/mnt/media_rw/sdcard1" becomes "/storage/sdcard1";
                                // only the last path segment is kept.
                                String[] pathItems = path.split("/");
                                path =  "/storage/" + pathItems[pathItems.length - 1];
                            }
                            File potential = new File(path);
                            if (potential.canRead()) {
                                if (("vfat".equals(filesystem) || "fuseblk".equals(filesystem))
                                    && !path.startsWith("/mnt/asec")
                                    && !path.startsWith("/mnt/secure")
                                    && !path.startsWith("/data/mac")) {
                                    UsbStorageSource source = new UsbStorageSource(path);
                                    drives.add(source);
                                } else if (path.equals(extPath)) {
                                    this.drives.remove(extDrive);
                                }
                            }
                        }
                    }
                    reader.close();
                } catch (Exception e) {
                    Logger.logDebug("No mount points???");
                }

                // On Honeycomb and later the external path must appear in the list. If the
                // filesystem check above removed it, a "/data" source re-pointed at that path is
                // inserted at index 0, still subject to DriveVector's duplicate check.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    boolean isExternalFound = false;
                    for (Object item : drives.toArray()) {
                        if (item instanceof MemorySource) {
                            MemorySource drive = (MemorySource)item;
                            if (drive != null && drive.getFilePath() != null && drive.getFilePath().equals(getExternalStoragePath())) {
                                isExternalFound = true;
                                break;
                            }
                        }
                    }

                    if (!isExternalFound) {
                        UsbStorageSource source = new UsbStorageSource("/data");
                        source.setFilePath(extPath);
                        drives.add(0, source);
                    }
                }
            }
        }
    }

    public void addListener(DriveListener listener) {
        listeners.add(listener);
    }

    /**
     * Adds the drive for path, reusing a listed one with that path. Every listener is told even
     * when DriveVector ignored the add as a duplicate.
     */
    public void mountDrive(String path) {
        MemorySource drive = findDrive(path);
        this.drives.add(drive);
        // Listeners are walked over a copy and each call is guarded, so one throwing listener
        // doesn't stop the rest.
        for (Object item : listeners.toArray()) {
            if (item instanceof DriveListener) {
                DriveListener listener = (DriveListener)item;
                try {
                    listener.onDriveMounted(drive);
                } catch (Exception e) {
                    Logger.logDebug("Exception while notifying listeners of mounted drive.", e);
                }
            }
        }
    }

    /**
     * Looks the drive up by path first, so the listed instance is the one removed and passed to
     * listeners.
     */
    public void unmountDrive(String path) {
        MemorySource drive = findDrive(path);
        this.drives.remove(drive);
        for (Object item : listeners.toArray()) {
            if (item instanceof DriveListener) {
                DriveListener listener = (DriveListener)item;
                try {
                    listener.onDriveUnmounted(drive);
                } catch (Exception e) {
                    Logger.logDebug("Exception while notifying listeners of unmounted drive.", e);
                }
            }
        }
    }

    /**
     * The first time, runs the scan synchronously on the calling thread; then returns a snapshot
     * array of the current list.
     */
    public MemorySource[] getDrives() {
        scanMountPoints();
        return drives.toArray(new MemorySource[drives.size()]);
    }

    /**
     * The Class.forName lookup must succeed before the task starts; if it fails, only an error is
     * logged and no scan or notification happens.
     */
    public void startAsyncScan() {
        try {
            Class.forName("android.os.AsyncTask");
            new ScanTask().execute();
        } catch (ClassNotFoundException e) {
            Logger.logError("Could not find asynctask class");
        }
    }

    /**
     * Scans off the main thread, then on the main thread reports every listed drive to every
     * listener as mounted, including drives reported before.
     */
    class ScanTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            scanMountPoints();
            return null;
        }

        @Override
        protected void onPostExecute(Void v) {
            super.onPostExecute(v);
            for (Object item : drives.toArray()) {
                if (item instanceof MemorySource) {
                    MemorySource drive = (MemorySource)item;
                    for (DriveListener listener : listeners) {
                        try {
                            listener.onDriveMounted(drive);
                        } catch (Exception e) {
                            Logger.logDebug("Exception while notifying listeners of mounted drive.", e);
                        }
                    }
                }
            }
        }
    }

    public String getExternalStoragePath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    /**
     * Clears the list and the scan flag without notifying listeners, so the next getDrives or scan
     * rebuilds the list from scratch.
     */
    public void reset() {
        drives.clear();
        initialized = false;
    }
}
