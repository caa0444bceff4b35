/*
 * Describes a scan of one media source together with the content paths to index on it. setSource
 * stores the device. If that device is a DLNA server the registry recognizes, setSource also
 * records the server's music, video and photo paths in pathIndex, mapping each normalized path to
 * the set of media types found there. State, priority and timeout are plain settable values.
 */
package com.selteza.android.rmms.request;

import com.selteza.android.constants.MediaConstants.MediaType;
import com.selteza.android.logging.Logger;
import com.selteza.android.rmms.device.MediaDevice;
import com.selteza.android.rmms.device.upnp.DeviceMatch;
import com.selteza.android.rmms.device.upnp.DlnaServerRegistry;
import com.selteza.android.rmms.type.CommandScheduler;
import com.selteza.android.rmms.type.MediaTypes;
import com.selteza.android.structure.DlnaServer;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeSet;

public class SourceScanTask implements Task {
	MediaTypes.MediaCategory state;

	/**
	 * Add a path to the index.
	 */
	private void addPath(MediaType type, String _path) {
		// Collapses runs of slashes, then drops one leading and one trailing slash, so
		// "//Music//Rock/" becomes "Music/Rock".
		final String path = _path.replaceAll( "[/]+", "/" ).replaceAll( "^[/]", "" ).replaceAll( "[/]$", "" );
		// A path listed for several types keeps all of them in one set, sorted in enum order.
		final TreeSet<MediaType> values = pathIndex.get(path);
		if (null != values) {
			values.add(type);
		} else {
			final TreeSet<MediaType> set = new TreeSet<>();
			set.add(type);
			pathIndex.put(path, set);
		}
	}

	/**
	 * Index this source.
	 */
	private void indexSource(DlnaServer device) {
		final DeviceMatch server = DlnaServerRegistry.getInstance().findServer(device.getDevice());
		// A server the registry does not know leaves the index unchanged.
		if (null != server) {
			for (final String music : server.getMusicToIndex()) {
				addPath(MediaType.AUDIO, music);
			}
			for (final String video : server.getVideosToIndex()) {
				addPath(MediaType.VIDEO, video);
			}
			for (final String pic : server.getPhotosToIndex()) {
				addPath(MediaType.PICTURE, pic);
			}
		}
	}

	@Override
	public MediaTypes.MediaCategory getState() {
		return state;
	}

	public void setTimeout(long value) {
		timeout = value;
	}

	public void setState(MediaTypes.MediaCategory state) {
		this.state = state;
	}

	public void setPriority(CommandScheduler p) {
		priority = p;
	}
	MediaDevice source = null;

	public void setSource(MediaDevice device) {
		this.source = device;
		// The source is kept even when the device is not a DlnaServer; in that case the cast
		// fails, the failure is logged, and nothing is indexed.
		try {
			indexSource((DlnaServer) device);
		} catch (ClassCastException e) {
			Logger.logDebug("Unexpected ClassCastException.", e);
		}
	}

	public long getTimeout() {
		return timeout;
	}

	@Override
	public String getName() {
		return SourceScanTask.class.getName();
	}

	@Override
	public CommandScheduler getPriority() {
		return priority;
	}
	private CommandScheduler priority = CommandScheduler.NORMAL;
	private long timeout = Long.MAX_VALUE;

	public MediaDevice getSource() {
		return source;
	}
	/**
	 * Entries accumulate across setSource calls, and getPathIndex returns this map itself.
	 */
	private Map<String, TreeSet<MediaType>> pathIndex = new HashMap<>();

	/**
	 * Fetch the path index
	 */
	public Map<String, TreeSet<MediaType>> getPathIndex() {
		return pathIndex;
	}
}
