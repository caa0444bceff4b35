/*
 * Generic task settings: a media category starting at UNKNOWN, a priority defaulting to NORMAL,
 * and a map of metadata options keyed by MetadataKey.
 */
package com.selteza.android.rmms.request;

import com.selteza.android.rmms.type.CommandScheduler;
import com.selteza.android.rmms.type.MediaTypes;

import java.util.HashMap;
import java.util.Map;

public class TaskConfig implements Task {
	MediaTypes.MediaCategory state = null;

	@Override
	public MediaTypes.MediaCategory getState() {
		return state;
	}

	public void setOption(MediaTypes.MetadataKey key, String value) {
		// A key that is already present gets its value replaced.
		this.options.put(key, value);
	}

	public void setState(MediaTypes.MediaCategory state) {
		this.state = state;
	}

	public void setPriority(CommandScheduler p) {
		priority = p;
	}
	Map<MediaTypes.MetadataKey, String> options = new HashMap<MediaTypes.MetadataKey, String>();
	long timeout = Long.MAX_VALUE;
	boolean enabled = true;

	public TaskConfig() {
		state = MediaTypes.MediaCategory.UNKNOWN;
	}

	/**
	 * Go ahead and add all of these options to your current list.
	 */
	public void addOptions(Map<MediaTypes.MetadataKey, String> options) {
		// A null map is ignored. Each entry goes through setOption, so incoming values overwrite
		// existing ones for the same key.
		if (null != options) {
			for (final MediaTypes.MetadataKey key : options.keySet()) {
				setOption(key, options.get(key));
			}
		}
	}

	/**
	 * Map of Options.
	 */
	public Map<MediaTypes.MetadataKey, String> getOptions() {
		// Returns the live map, so changes made by callers affect this config.
		return options;
	}

	@Override
	public String getName() {
		return TaskConfig.class.getName();
	}

	@Override
	public CommandScheduler getPriority() {
		return priority;
	}
	private CommandScheduler priority = CommandScheduler.NORMAL;
}
