package com.selteza.android.playback;

import android.media.AudioManager;

import com.selteza.android.logging.Logger;
import com.selteza.android.playback.state.PlayerProxy;

/**
 * Handles audio focus changes.
 */
class AudioFocusListener implements AudioManager.OnAudioFocusChangeListener {
    final AudioService service;
    /**
     * Set only when a transient loss interrupts active playback, so regaining focus never starts
     * audio the user had paused.
     */
    boolean resumeOnGain;

    AudioFocusListener(AudioService svc) {
        service = svc;
        resumeOnGain = false;
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        Logger.reset();

        switch (focusChange) {
        case AudioManager.AUDIOFOCUS_GAIN:
            // resume playback
            Logger.logDebug("AUDIOFOCUS_GAIN");
            // A new player is only created, not started; playback resumes only when resumeOnGain
            // was set.
            if (service.mediaPlayer == null)
                service.mediaPlayer = new PlayerProxy(service.getApplicationContext());
            else if (
                     !service.mediaPlayer.isPlaying() &&
                     resumeOnGain
                     ) {
                service.mediaPlayer.start();
                resumeOnGain = false;
                service.updateNotification(true);
            }
            // Restores full volume on every gain, undoing the 0.1 duck level.
            service.mediaPlayer.setVolume(1.0f, 1.0f);
            resumeOnGain = false;
            break;
        case AudioManager.AUDIOFOCUS_LOSS:
            // Lost focus for an unbounded amount of time: stop playback and release media player
            Logger.logDebug("AUDIOFOCUS_LOSS");

            // On permanent loss the remote control stops, the player is released and nulled, and
            // locks are freed. Later code must expect a null mediaPlayer.
            service.binder.stop();

            if (service.mediaPlayer != null) service.mediaPlayer.release();
            service.mediaPlayer = null;
            service.releaseLocks();
            break;
        case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
            // Lost focus for a short time, but we have to stop
            // playback. We don't release the media player because
            // playback is likely to resume
            Logger.logDebug("AUDIOFOCUS_LOSS_TRANSIENT");
            // Checked before pausing; after pausePlayback isPlaying would report false.
            resumeOnGain = service.mediaPlayer != null && service.mediaPlayer.isPlaying();
            service.pausePlayback();
            break;
        case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
            // Lost focus for a short time, but it's ok to keep
            // playing at an attenuated level
            Logger.logDebug("AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK");

            if (service.mediaPlayer == null)
                service.mediaPlayer = new PlayerProxy(service.getApplicationContext());
            // Ducks to one tenth of full volume until focus returns.
            service.mediaPlayer.setVolume(0.1f, 0.1f);
            break;
        }
        Logger.logEmpty();
    }
}
