/*
 * Base for queued commands: preExecute does the work, and postExecute reports it.
 */
package com.selteza.android.command;

import com.selteza.android.logging.Logger;

public abstract class Command
{
	public void preExecute()
	{
	}
	
	public void postExecute()
	{
		Logger.logInfo( "postExecute not implemented." );
	}
}
