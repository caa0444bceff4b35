package com.selteza.android.rmms.type;

/**
 * The schedule a command or query runs on. A higher priority runs first: DbCommand.CommandComparator
 * takes the highest priority from the queue, and QueryProcessorService lets only schedules at or
 * below NORMAL take background jobs.
 */
public enum CommandScheduler {

	UI(3),
	UIBACKGROUND(2),
	NORMAL(1),
	BACKGROUND(0);

	private final int priority;

	CommandScheduler(int priority) {
		this.priority = priority;
	}

	public int getPriority() {
		return priority;
	}
}
