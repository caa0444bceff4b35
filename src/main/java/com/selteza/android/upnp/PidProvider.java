package com.selteza.android.upnp;

/**
 * Contract for picking a stored pid, clearing all pids, and adding one drawn from a range.
 */
public interface PidProvider {
	int pickPid(int defaultPid);
	void killPids();
	void addRandomPid(int min, int max);
}
