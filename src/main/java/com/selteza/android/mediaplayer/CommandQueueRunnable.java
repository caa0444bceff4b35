package com.selteza.android.mediaplayer;

import com.selteza.android.logging.Logger;

// Loads queued images off the UI thread and hands each result back to it
class CommandQueueRunnable implements Runnable {
    final ImagePlayer player;

    CommandQueueRunnable(ImagePlayer imageplayer) {
        player = imageplayer;
    }

    @Override
    public void run() {
        do {
            ImagePlayer.LoadTask loadTask = null;
            try {
                // take() blocks this worker thread until a load is queued.
                loadTask = player.pendingLoads.take();
            } catch (InterruptedException interruptedexception) {
                // After an interrupt loadTask stays null, which ends the loop below and with it the
                // thread.
                Logger.logError("InterruptedException while getting image queue.  Returning null to loop.", interruptedexception);
                interruptedexception.printStackTrace();
            }
            Logger.logInfo((new StringBuilder()).append("ImagePlayer Command queue is up to ").append(player.pendingLoads.size()).toString());
            if (loadTask == null) {
                Logger.logInfo("breaking out of while loop.");
                return;
            }
            // Loading happens here, off the UI thread. Showing or clearing the result happens on
            // the UI thread.
            loadTask.load();
            player.runOnUiThread(new DisplayCommandRunnable(this, loadTask));
        } while (true);
    }
}
