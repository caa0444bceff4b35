package com.selteza.android.rmms.device;

/**
 * Listener interface to be notified of the availability of Renderers.
 */
public interface RendererListener {

    void onRendererAdded(Identifiable renderer);
    void onRendererRemoved(Identifiable renderer);
    /**
     * Called when an already listed renderer is seen again.
     */
    void onRendererChanged(Identifiable renderer);

}
