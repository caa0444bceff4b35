/*
 * Does nothing but log a debug line when run; it is the factories' fallback command.
 */
package com.selteza.android.command;

import com.selteza.android.logging.Logger;

public class NoopCommand extends Command
{
	@Override
	public void preExecute()
	{
		logNoop();
	}

	public void logNoop()
	{
		Logger.logDebug( "Noop" );
	}
}
