package com.selteza.android.rmms.device;

/**
 * Listener interface to be notified of the availability of media sources.
 */
public interface SourceListener {

    void onSourceAdded(MediaDevice device);
    /**
     * NotifyAddedCallback passes its index value as mediaType.
     */
    void onSourceFileAdded(MediaDevice device, String path, int mediaType);
    void onSourceRemoved(MediaDevice device);
    void onSourceChanged(MediaDevice device);

}
