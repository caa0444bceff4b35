/*
 * Tracks a state label per drive path and turns media-store activity into StorageEventListener
 * calls. On creation it fills the states from DriveManager's drives, registers itself as a
 * DriveListener, and attaches audio, image and video content observers on main-thread handlers.
 * The observers report a change only when the media scanner is not working on the external volume.
 * Path scanning and unmount notices update the map and are passed on to every listener, with each
 * listener's exceptions swallowed.
 */
package com.selteza.android.rmms.device.usb.storage;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;

import com.selteza.android.constants.MediaConstants.MediaType;
import com.selteza.android.mediaplayer.ui.activities.MainActivity;
import com.selteza.android.structure.MemorySource;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class StorageMonitor implements DriveListener {
    private static volatile StorageMonitor instance = null;

    private List<StorageEventListener> listeners = new ArrayList<StorageEventListener>();
    /**
     * Maps a drive file path to one of the shared state objects below, whose toString gives the
     * display label.
     */
    private HashMap<String, Object> driveStates = new HashMap<String, Object>();

    /**
     * One instance per state is made in the constructor and reused for every path.
     */
    private UnknownState unknownState = null;
    private MountedState mountedState = null;
    private ScanningState scanningState = null;
    private ReadyState readyState = null;

    /**
     * Records whether the last refreshDriveStates found the media scanner on the external volume;
     * onPathUnmounted uses it to choose a full refresh over a single-path update.
     */
    private boolean externalMounted = false;


    private ContentObserver audioObserver = null;
    private ContentObserver imageObserver = null;
    private ContentObserver videoObserver = null;

    private boolean active = true;

    /**
     * Kept in fields because the content observers are registered on these cursors.
     */
    Cursor audioCursor = null;
    Cursor imageCursor = null;
    Cursor videoCursor = null;

    public class UnknownState {

        @Override
        public String toString() {
            return "unknown";
        }
    }

    public class MountedState {

        @Override
        public String toString() {
            return "Mounted";
        }
    }

    public class ScanningState {

        @Override
        public String toString() {
            return "Scanning...";
        }
    }

    public class ReadyState {

        @Override
        public String toString() {
            return "Ready";
        }
    }

    public static StorageMonitor getInstance() {
        if (instance == null) {
            synchronized(StorageMonitor.class) {
                if (instance == null) {
                    instance = new StorageMonitor();
                }
            }
        }

        return instance;
    }

    /**
     * Gives every listed drive the same state: scanning while the media scanner reports the
     * external volume, ready otherwise. Paths not in the current drive list keep their old
     * entries.
     */
    private void refreshDriveStates() {
        MemorySource[] drives = DriveManager.getInstance().getDrives();
        if (!hasExternalVolume()) {
            for (MemorySource drive : drives) {
                driveStates.put(drive.getFilePath(), readyState);
            }
            externalMounted = false;
        } else {
            for (MemorySource drive : drives) {
                driveStates.put(drive.getFilePath(), scanningState);
            }
            externalMounted = true;
        }
    }


    /**
     * Queries the media scanner URI for the volume in progress. The last row read decides the
     * result, and a null context or cursor gives false.
     */
    private boolean hasExternalVolume() {
        boolean result = false;
        Context ctx = MainActivity.getAppContext();
        if (ctx != null) {
            // the media scanner reports the volume it is currently scanning
            Cursor c = ctx.getContentResolver().query(MediaStore.getMediaScannerUri(), new String[] { "volume" }, null, null, null);
            if (c != null) {
                while (c.moveToNext()) {
                    String volumeName = c.getString(0);
                    result = "external".equals(volumeName);
                }
                c.close();
            }
        }
        return result;
    }


    private StorageMonitor() {
        // The states must exist before refreshDriveStates, which stores them in the map.
        unknownState = new UnknownState();
        mountedState = new MountedState();
        scanningState = new ScanningState();
        readyState = new ReadyState();

        // This path calls getDrives, which runs DriveManager's scan on the current thread if none
        // has run yet.
        refreshDriveStates();
        DriveManager manager = DriveManager.getInstance();
        manager.addListener(this);

        Context ctx = MainActivity.getAppContext();
        // Handlers on the main looper make onChange run on the main thread, whichever thread
        // builds the monitor.
        audioObserver = this.new MediaObserver(MediaType.AUDIO, new Handler(Looper.getMainLooper()));
        imageObserver = this.new MediaObserver(MediaType.PICTURE, new Handler(Looper.getMainLooper()));
        videoObserver = this.new MediaObserver(MediaType.VIDEO, new Handler(Looper.getMainLooper()));

        audioCursor = ctx.getContentResolver().query(
            MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
            new String[] { "*" },
            null, null, null);
        imageCursor = ctx.getContentResolver().query(
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
            new String[] { "*" },
            null, null, null);
        videoCursor = ctx.getContentResolver().query(
            MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
            new String[] { "*" },
            null, null, null);

        // A null cursor leaves that media type unobserved.
        if (audioCursor != null) audioCursor.registerContentObserver(audioObserver);
        if (imageCursor != null) imageCursor.registerContentObserver(imageObserver);
        if (videoCursor != null) videoCursor.registerContentObserver(videoObserver);
    }

    public void addListener(StorageEventListener listener) {
        listeners.add(listener);
    }

    /**
     * Only new paths start as mounted; a path already marked scanning or ready keeps its state.
     */
    @Override
    public void onDriveMounted(MemorySource drive) {
        if (!driveStates.containsKey(drive.getFilePath())) {
            driveStates.put(drive.getFilePath(), mountedState);
        }
    }

    /**
     * Marks the path as scanning even if no drive has that path, then notifies listeners.
     */
    public void onPathScanning(String path) {
        driveStates.put(path, scanningState);
        for (StorageEventListener listener : listeners) {
            try {
                listener.onScanStarted(path);
            } catch (Exception e) {}
        }
    }

    @Override
    public void onDriveUnmounted(MemorySource drive) {
        driveStates.remove(drive.getFilePath());
    }

    public void onPathUnmounted(String path) {
        // While the external volume was last seen scanning, every drive is re-evaluated. Otherwise
        // only this path is marked ready, which also adds it if absent.
        if (externalMounted) {
            refreshDriveStates();
        } else {
            driveStates.put(path, readyState);
        }
        for (StorageEventListener listener : listeners) {
            try {
                listener.onPathUnmounted(path);
            } catch (Exception e) {}
        }
    }


    private class MediaObserver extends ContentObserver {
        /**
         * The media type passed to listeners, fixed per observer at construction.
         */
        MediaType type = null;
        public MediaObserver(MediaType type, Handler handler) {
            super(handler);
            this.type = type;
        }

        @Override
        public void onChange(boolean selfChange) {
            // changes are only reported while no external volume is being scanned
            if (!hasExternalVolume()) {
                for (StorageEventListener listener : listeners) {
                    try {
                        listener.onMediaChanged(type);
                    } catch (Exception e) {}
                }
            }
        }
    }

}
