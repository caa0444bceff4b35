/*
 * Runnable that gets a blank message from the remote control fragment's static UI handler and
 * sends it back to that same handler.
 */
package com.selteza.android.mediaplayer.ui.fragments;

class PostHandlerMessageTask implements Runnable {

    final RemoteControlFragment fragment;

    PostHandlerMessageTask(RemoteControlFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        RemoteControlFragment.uiHandler.sendMessage(RemoteControlFragment.uiHandler.obtainMessage());
    }
}
