/*
 * A task with no media category, its class name as its name, and a fixed background priority.
 */
package com.selteza.android.rmms.request;

import com.selteza.android.rmms.type.CommandScheduler;
import com.selteza.android.rmms.type.MediaTypes;

public class IdleTask implements Task {

	@Override
	public MediaTypes.MediaCategory getState() {
		return null;
	}

	@Override
	public String getName() {
		return IdleTask.class.getName();
	}

	@Override
	public CommandScheduler getPriority() {
		return priority;
	}
	/**
	 * No setter exists, so the priority stays BACKGROUND.
	 */
	private CommandScheduler priority = CommandScheduler.BACKGROUND;
}
