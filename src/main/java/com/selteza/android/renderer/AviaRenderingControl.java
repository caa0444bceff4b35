/*
 * Exposes the Android music stream as a UPnP audio rendering control with one instance, id 0,
 * mapping the protocol's 0–100 volume onto the stream's own index range and back. Mute has no
 * separate flag: it is a zero stream volume, and the last nonzero volume is kept in this object so
 * that unmuting can restore it.
 */
package com.selteza.android.renderer;

import android.media.AudioManager;

import org.jupnp.model.types.UnsignedIntegerFourBytes;
import org.jupnp.model.types.UnsignedIntegerTwoBytes;
import org.jupnp.support.lastchange.LastChange;
import org.jupnp.support.model.Channel;
import org.jupnp.support.renderingcontrol.AbstractAudioRenderingControl;

public class AviaRenderingControl extends AbstractAudioRenderingControl {
	AudioManager mAudioManager = null;
	/**
	 * Last nonzero stream index seen when muting; it stays 0 until a nonzero volume is first
	 * muted, and while it is 0 an unmute has nothing to restore.
	 */
	private int mVolumeBeforeMute = 0;

	public AviaRenderingControl(LastChange lastChange,AudioManager audioManager) {
		super(lastChange);
		mAudioManager = audioManager;
	}

    @Override
    public UnsignedIntegerFourBytes[] getCurrentInstanceIds() {
        return new UnsignedIntegerFourBytes[]{
                new UnsignedIntegerFourBytes(0L)
        };
    }

    @Override
    public boolean getMute(UnsignedIntegerFourBytes instanceId, String channelName) {
        return mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC) == 0;
    }

    @Override
    public UnsignedIntegerTwoBytes getVolume(UnsignedIntegerFourBytes instanceId, String channelName) {
        // Integer division truncates, so with a max of 15 and an index of 7 this reports 700 / 15
        // = 46, not the 50 that set it.
        return new UnsignedIntegerTwoBytes(mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC) * 100L
                / mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
    }

    @Override
    public void setMute(UnsignedIntegerFourBytes instanceId, String channelName, boolean desiredMute) {
        int currentVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        if (desiredMute) {
            // Keeps a second mute, made while already at 0, from overwriting the saved level with
            // 0.
            if (currentVolume > 0)
                mVolumeBeforeMute = currentVolume;
            mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, AudioManager.FLAG_SHOW_UI);
        } else if (currentVolume == 0 && mVolumeBeforeMute > 0) {
            mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, mVolumeBeforeMute, AudioManager.FLAG_SHOW_UI);
        }
    }

    @Override
    public void setVolume(UnsignedIntegerFourBytes instanceId, String channelName, UnsignedIntegerTwoBytes desiredVolume) {
		// The desired volume is a percentage of the stream's maximum volume
		int maxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		// Truncating scale: 50 with a max of 15 gives 750 / 100 = 7. Values above 100 give an
		// index beyond the max and are skipped by the check below.
		int setVolume = desiredVolume.getValue().intValue() * maxVolume / 100 ;
		if (maxVolume >= setVolume)
			mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, setVolume, AudioManager.FLAG_SHOW_UI);
    }

	@Override
	protected Channel[] getCurrentChannels() {
		return null;
	}
}
