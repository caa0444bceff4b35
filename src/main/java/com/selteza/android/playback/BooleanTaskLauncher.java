package com.selteza.android.playback;

import com.selteza.android.logging.Logger;

class BooleanTaskLauncher implements Runnable {
    final AudioService service;
    final boolean resumeAfterPrepare;

    BooleanTaskLauncher(AudioService as, boolean resume) {
        service = as;
        resumeAfterPrepare = resume;
    }

    @Override
    public void run() {
        try {
            Class.forName("android.os.AsyncTask");
            // Stored on nowPlaying before execute so the running artwork task can be reached from
            // elsewhere.
            service.nowPlaying.artworkTask = service.new ArtworkTask();
            // The flag is passed as the task's single parameter.
            service.nowPlaying.artworkTask.execute(resumeAfterPrepare);
        } catch (ClassNotFoundException e){
            Logger.logError("Could not find asynctask class");
        }
    }
}
