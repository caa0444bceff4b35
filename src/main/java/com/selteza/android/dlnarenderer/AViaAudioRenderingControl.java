/*
 * Rendering-control service built on the jUPnP abstract audio base class. Every override here
 * returns null or false, or does nothing, so this code gives the base class no instance ids,
 * channels, mute state or volume.
 */
package com.selteza.android.dlnarenderer;

import org.jupnp.model.types.UnsignedIntegerFourBytes;
import org.jupnp.model.types.UnsignedIntegerTwoBytes;
import org.jupnp.support.model.Channel;
import org.jupnp.support.renderingcontrol.AbstractAudioRenderingControl;
import org.jupnp.support.renderingcontrol.RenderingControlException;

public class AViaAudioRenderingControl extends
		AbstractAudioRenderingControl {

	@Override
	public UnsignedIntegerFourBytes[] getCurrentInstanceIds() {
		return null;
	}

	@Override
	protected Channel[] getCurrentChannels() {
		return null;
	}

	@Override
	public boolean getMute(UnsignedIntegerFourBytes instanceId,
			String channelName) throws RenderingControlException {
		return false;
	}

	/**
	 * Both setters accept the request and keep nothing, so a later getMute still gives false and
	 * getVolume still gives null.
	 */
	@Override
	public void setMute(UnsignedIntegerFourBytes instanceId, String channelName,
			boolean desiredMute) throws RenderingControlException {
		
	}

	@Override
	public UnsignedIntegerTwoBytes getVolume(
			UnsignedIntegerFourBytes instanceId, String channelName)
			throws RenderingControlException {
		return null;
	}

	@Override
	public void setVolume(UnsignedIntegerFourBytes instanceId,
			String channelName, UnsignedIntegerTwoBytes desiredVolume)
			throws RenderingControlException {
		
	}
	
}
