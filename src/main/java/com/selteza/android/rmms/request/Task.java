/*
 * Common contract for scheduled requests: a name, a scheduling priority and a media category.
 */
package com.selteza.android.rmms.request;

import com.selteza.android.rmms.type.CommandScheduler;
import com.selteza.android.rmms.type.MediaTypes;

public interface Task {

	String getName();

	CommandScheduler getPriority();

	MediaTypes.MediaCategory getState();
}
