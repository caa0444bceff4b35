/*
 * Common contract for player commands: execute performs the action, print logs its name.
 */
package com.selteza.android.commands;

public interface MediaPlayerCommand {

	final String TAG = MediaPlayerCommand.class.toString();

	void execute();

	void print();
}
