package com.selteza.android.command;

import com.selteza.android.logging.Logger2;

/**
 * Returned for unmapped keys and actions so callers never get null.
 */
public class NoopCommand extends Command
{
	@Override
	public void preExecute()
	{
		logNoop();
	}

	public void logNoop()
	{
		Logger2.logDebug( "Noop" );
	}
}
