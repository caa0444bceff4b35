/*
 * Keeps one shared PicasaRegistry whose source is a PicasaSource for MediaType.ALL. Building it
 * also sets the Picasa auth mode on MainActivity. When availability is already known the mode is
 * set at once; otherwise it is set later through a PicasaAuthTask, so the mode may still be unset
 * when the constructor returns.
 */
package com.selteza.android.rmms.device.picasa;

import android.content.Context;

import com.selteza.android.constants.MediaConstants.MediaType;
import com.selteza.android.constants.MediaConstants.PicasaAuthMode;
import com.selteza.android.logging.Logger;
import com.selteza.android.mediaplayer.ui.activities.MainActivity;
import com.selteza.android.picasa.PicasaAvailability;
import com.selteza.android.rmms.device.NetworkAwareDevice;
import com.selteza.android.structure.MemorySource;
import com.selteza.android.structure.PicasaSource;

public final class PicasaRegistry extends NetworkAwareDevice {
    private static volatile PicasaRegistry instance = null;
    private PicasaSource storage = null;

    public static PicasaRegistry getInstance() {
        if (instance == null) {
            synchronized(PicasaRegistry.class) {
                if (instance == null) {
                    instance = new PicasaRegistry();
                }
            }
        }

        return instance;
    }

    private PicasaRegistry() {
        PicasaAvailability pa = PicasaAvailability.getInstance();
        Context ctx = MainActivity.getAppContext();
        // With availability known, the mode is set before this constructor returns: OAUTH2 when
        // unavailable, AUTH_MANAGER when available.
        if (pa.isAvailabilityKnown()) {
            if (!pa.isAvailable(ctx, false)) {
                MainActivity.setAuthMode(PicasaAuthMode.OAUTH2);
            } else {
                MainActivity.setAuthMode(PicasaAuthMode.AUTH_MANAGER);
            }
        } else {
            // availability is not known yet, so determine it in the background
            try {
                // If the AsyncTask class can't be loaded, only an error is logged and this
                // constructor sets no auth mode.
                Class.forName("android.os.AsyncTask");
                new PicasaAuthTask(this, ctx).execute();
            } catch (ClassNotFoundException e) {
                Logger.logError("Could not find asynctask class");
            }
        }

        // The source is made whichever auth branch ran, and does not wait for the background task.
        storage = new PicasaSource(MediaType.ALL);
        notifyListener();
    }

    @Override
    public MemorySource getSource() {
        return storage;
    }
}
