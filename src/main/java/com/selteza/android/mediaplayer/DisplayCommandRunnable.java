/*
 * Runs on the UI thread after a queued load has finished. It delivers the task's result, or clears
 * it instead if the task was cancelled while loading.
 */
package com.selteza.android.mediaplayer;

class DisplayCommandRunnable implements Runnable {
    final ImagePlayer.LoadTask command;
    final CommandQueueRunnable owner;

    DisplayCommandRunnable(CommandQueueRunnable commandqueuerunnable, ImagePlayer.LoadTask loadTask) {
        owner = commandqueuerunnable;
        command = loadTask;
    }

    @Override
    public void run() {
        if (command.isCancelled()) {
            command.onCleared();
        } else {
            command.onLoaded();
        }
    }
}
