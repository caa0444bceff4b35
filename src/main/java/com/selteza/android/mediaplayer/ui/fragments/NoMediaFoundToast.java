package com.selteza.android.mediaplayer.ui.fragments;

import android.content.Context;
import android.widget.Toast;

import com.selteza.android.mediaplayer.R;
import com.selteza.android.rmms.device.MediaDevice;
import com.selteza.android.structure.MemorySource;

/**
 * Displays a toast reporting that no media was found for a device.
 */
class NoMediaFoundToast implements Runnable {

    final DeviceSourceListener outer;
    final MediaDevice device;

    /**
     * Create the item.
     *
     * @param outer parent item
     * @param device device record to report on
     */
    NoMediaFoundToast (DeviceSourceListener outer, MediaDevice device) {
        this.outer = outer;
        this.device = device;
    }

    @Override
    public void run() {
        // Only a MemorySource has a name to report, so any other device type leaves mem null and
        // no toast is shown.
        MemorySource mem = null;
        if (device instanceof MemorySource) {
            mem = (MemorySource) device;
        }
        // A null application context also skips the toast rather than failing.
        final Context context = outer.fragment.getAppContext();
        if (mem != null  && context != null) {
            Toast toast = Toast.makeText(context, context.getString(R.string.no_media_found) + " " + mem.getTitle(), Toast.LENGTH_LONG);
            toast.show();
        }
    }
}
