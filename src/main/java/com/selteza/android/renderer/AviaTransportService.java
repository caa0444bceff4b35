/*
 * Answers UPnP AVTransport actions for a single instance, id 0, by passing playback commands and
 * state queries to the MediaPlayerFacade singleton. Only parsing and validation happen here: seek
 * accepts only relative-time targets, and a new transport URI must parse and start with http:,
 * https: or file: before it reaches the facade. Capabilities and settings are fixed answers
 * (network storage, normal play mode). Record, next-URI, play-mode and record-quality requests
 * only log an error.
 */
package com.selteza.android.renderer;

import com.selteza.android.logging.Logger;

import java.net.URI;

import org.jupnp.model.ModelUtil;
import org.jupnp.model.types.ErrorCode;
import org.jupnp.model.types.UnsignedIntegerFourBytes;
import org.jupnp.support.avtransport.AVTransportErrorCode;
import org.jupnp.support.avtransport.AVTransportException;
import org.jupnp.support.avtransport.AbstractAVTransportService;
import org.jupnp.support.lastchange.LastChange;
import org.jupnp.support.model.DeviceCapabilities;
import org.jupnp.support.model.MediaInfo;
import org.jupnp.support.model.PlayMode;
import org.jupnp.support.model.PositionInfo;
import org.jupnp.support.model.SeekMode;
import org.jupnp.support.model.StorageMedium;
import org.jupnp.support.model.TransportAction;
import org.jupnp.support.model.TransportInfo;
import org.jupnp.support.model.TransportSettings;

public class AviaTransportService extends AbstractAVTransportService {
	public AviaTransportService(LastChange lastChange) {
		super(lastChange);

		// When the facade already holds an AV transport LastChange, it is replaced with the one
		// given to this service; if the facade holds none, it is left unchanged.
		if (MediaPlayerFacade.getInstanceWithOutChecking().getAvTransportLastChange() != null) {
			MediaPlayerFacade.getInstanceWithOutChecking().resetAVTransportLastChange(lastChange);
		}
	}

	/**
	 * No action in this class reads instanceId, so every id reaches the same facade and the same
	 * player state.
	 */
	@Override
	public UnsignedIntegerFourBytes[] getCurrentInstanceIds() {
		return new UnsignedIntegerFourBytes[]
				{
						new UnsignedIntegerFourBytes(0L)
				};
	}

	@Override
	protected TransportAction[] getCurrentTransportActions(UnsignedIntegerFourBytes instanceId) {
		return MediaPlayerFacade.getInstanceWithOutChecking().getCurrentTransportActions();
	}

	@Override
	public DeviceCapabilities getDeviceCapabilities(UnsignedIntegerFourBytes instanceId) {
		return new DeviceCapabilities(new StorageMedium[]{StorageMedium.NETWORK});
	}

	@Override
	public MediaInfo getMediaInfo(UnsignedIntegerFourBytes instanceId) {
		return MediaPlayerFacade.getInstanceWithOutChecking().getCurrentMediaInfo();
	}

	@Override
	public PositionInfo getPositionInfo(UnsignedIntegerFourBytes instanceId) {
		Logger.reset();
		PositionInfo pi = MediaPlayerFacade.getInstanceWithOutChecking().getCurrentPositionInfo();
		Logger.logEmpty();
		return pi;
	}

	@Override
	public TransportInfo getTransportInfo(UnsignedIntegerFourBytes instanceId) 
	{
		Logger.reset();
		TransportInfo ti = MediaPlayerFacade.getInstanceWithOutChecking().getCurrentTransportInfo();
		Logger.logEmpty();
		return ti;
	}

	@Override
	public TransportSettings getTransportSettings(UnsignedIntegerFourBytes instanceId) {
		return new TransportSettings(PlayMode.NORMAL);
	}

	@Override
	public void next(UnsignedIntegerFourBytes instanceId) {
		MediaPlayerFacade.getInstanceWithOutChecking().next();
	}

	@Override
	public void pause(UnsignedIntegerFourBytes instanceId) {
		MediaPlayerFacade.getInstanceWithOutChecking().pause();
	}

	@Override
	public void play(UnsignedIntegerFourBytes instanceId, String speed) {
		// The speed argument is not passed on; every play request becomes a plain facade play.
		MediaPlayerFacade.getInstanceWithOutChecking().play();
	}
	@Override
	public void previous(UnsignedIntegerFourBytes instanceId) {
		MediaPlayerFacade.getInstanceWithOutChecking().previous();
	}

	@Override
	public void record(UnsignedIntegerFourBytes instanceId) {
		Logger.logError("record - not implemented");
	}

	@Override
	public void seek(UnsignedIntegerFourBytes instanceId, String unit, String target) throws AVTransportException 
	{
		try 
		{
			// valueOrExceptionOf and the default branch both throw IllegalArgumentException, which
			// the catch below reports as SEEKMODE_NOT_SUPPORTED. Any IllegalArgumentException
			// raised while parsing the target is reported the same way.
			SeekMode seekMode = SeekMode.valueOrExceptionOf(unit);
			switch (seekMode) {
			case REL_TIME:
				// The target is a time string converted to whole seconds; for example, "00:01:30"
				// becomes 90.
				long seconds = ModelUtil.fromTimeString(target);
				MediaPlayerFacade.getInstanceWithOutChecking().seekTo(seconds);
				break;
			default:
				throw new IllegalArgumentException();
			}
		} 
		catch (IllegalArgumentException ex) 
		{
			throw new AVTransportException(AVTransportErrorCode.SEEKMODE_NOT_SUPPORTED, "Unsupported seek mode: " + unit);
		}
	}

	@Override
	public void setAVTransportURI(UnsignedIntegerFourBytes instanceId, String uriString, String currentUriMetaData) throws AVTransportException {
		URI uri = null;
		try 
		{
			// A null uriString throws NullPointerException here, and the broad catch also reports
			// that as INVALID_ARGS.
			uri = new URI(uriString);
		} 
		catch (Exception ex) 
		{
			throw new AVTransportException(ErrorCode.INVALID_ARGS, "CurrentURI can not be null or malformed");
		}

		if (uriString.startsWith("http:") || uriString.startsWith("https:") || uriString.startsWith("file:")) 
		{
			MediaPlayerFacade.getInstanceWithOutChecking().setURI(uri,currentUriMetaData);
		} 
		else 
		{
			throw new AVTransportException(ErrorCode.INVALID_ARGS, "Only HTTP and file: resource identifiers are supported");
		}
	}

	@Override
	public void setNextAVTransportURI(UnsignedIntegerFourBytes instanceId, String setNextUri, String nextUriMetaData) 
	{
		Logger.logError("setNextAVTransportURI - not implemented");
	}

	@Override
	public void setPlayMode(UnsignedIntegerFourBytes instanceId, String newPlayMode) 
	{
		Logger.logError("setPlayMode - not implemented");
	}

	@Override
	public void setRecordQualityMode(UnsignedIntegerFourBytes instanceId, String newRecordQualityMode) 
	{
		Logger.logError("setRecordQualityMode - not implemented");		
	}

	@Override
	public void stop(UnsignedIntegerFourBytes instanceId) 
	{
		MediaPlayerFacade.getInstanceWithOutChecking().stop();
	}
}
