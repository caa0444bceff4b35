/*
 * Runnable that starts the service's PrepareTask with the stored objects as its execute arguments,
 * logging an error instead if the AsyncTask class cannot be loaded.
 */
package com.selteza.android.playback;

import com.selteza.android.logging.Logger;

class PlaybackTaskLauncher implements Runnable {
    final AudioService service;
    final Object[] tasks;
    PlaybackTaskLauncher(AudioService as, Object[] t) {
        service = as;
        tasks = t;
    }
    @Override
    public void run() {
        try {
            Class.forName("android.os.AsyncTask");
            service.new PrepareTask().execute(tasks);
        } catch (ClassNotFoundException e){
            Logger.logError("Could not find asynctask class");
        }
    }
};
