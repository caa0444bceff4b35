package com.selteza.android.mediaplayer.ui.activities;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.selteza.android.renderer.MediaRendererService;

/**
 * {@link ServiceConnection} to the DLNA renderer service.
 */
class RendererServiceConnection implements ServiceConnection {
    /** The {@link PrefsPage1} owning this {@link ServiceConnection}. */
    final PrefsPage1 page;

    /**
     * @param theOwner The {@link PrefsPage1} owner of this {@link ServiceConnection}.
     */
    RendererServiceConnection(final PrefsPage1 theOwner) {
        page = theOwner;
    }

    @Override
    public void onServiceConnected(final ComponentName name, final IBinder service) {
        // The renderer service is local, so its binder can be cast to the concrete class.
        page.rendererService = ((MediaRendererService.LocalBinder) service).getService();
    }

    @Override
    public void onServiceDisconnected(final ComponentName name) {
        page.rendererService = null;
    }
}
