/*
 * Reacts when a server source is opened or closed. Opening marks the server enabled and starts its
 * scan through SourcesFragment. Closing may disable the server, act on a running scan and redraw
 * the source list.
 */
package com.selteza.android.mediaplayer.ui.fragments;

import com.selteza.android.constants.MediaConstants.MediaType;
import com.selteza.android.mediaplayer.interfaces.ItemHandler;
import com.selteza.android.rmms.scan.ScanManager;
import com.selteza.android.structure.DlnaServer;

/**
 * Item for actually performing the source scan.
 */
class SourceScanCallback implements ItemHandler.ItemListener {

    final SourcesFragment sourcesFragment;
    /**
     * When true, a close always disables the server, even if some media types are still enabled.
     */
    final boolean enableFlag;

    SourceScanCallback(SourcesFragment fragment, boolean enable) {
        sourcesFragment = fragment;
        enableFlag = enable;
    }

    @Override
    public void onOpen(DlnaServer s) {
        if (s != null) {
            // remember that user has intentionally enabled it
            s.setEnabled(true);
            // start scanning the server
            sourcesFragment.updateSourceScan(s);
        }
    }

    @Override
    public void onClose(DlnaServer s) {
        if (s != null) {
            // scanFor ends true if any of audio, video or picture is enabled; for example, only
            // video enabled gives true.
            boolean scanFor = s.isTypeEnabled(MediaType.AUDIO);
            scanFor = scanFor | s.isTypeEnabled(MediaType.VIDEO);
            scanFor = scanFor | s.isTypeEnabled(MediaType.PICTURE);

            // With enableFlag false, the server is disabled only when no media type is left to
            // scan.
            if (enableFlag || !scanFor) {
                s.setEnabled(false);
                ScanManager manager = ScanManager.getInstance(sourcesFragment.getActivity().getApplicationContext());
                if (manager.isScanStarted(s)) {
                    manager.stopScan(s);
                    manager.scanAllKinds(s);
                }
                // Redraws the source list so the new enabled state shows.
                sourcesFragment.adapter.notifyDataSetChanged();
            }
        }
    }
}
