package com.selteza.android.rmms.device;

/**
 * Listener interface to be notified of the availability of media sources.
 */
public interface SourceListener {

    void onSourceAdded(MediaDevice2 device);
    /**
     * NotifyAddedCallback passes its index value as mediaType.
     */
    void onSourceFileAdded(MediaDevice2 device, String path, int mediaType);
    void onSourceRemoved(MediaDevice2 device);
    void onSourceChanged(MediaDevice2 device);

}
