/*
 * Shared drain loop: it polls the executor's queue and runs each command's preExecute and then its
 * postExecute, returning once the queue is empty.
 */
package com.selteza.android.command;

class QueueDrainer implements Runnable
{
	final CommandExecutor commandExecutor;
	
	QueueDrainer( CommandExecutor _executor )
	{
		commandExecutor = _executor;
	}

	public void run()
	{
    	Command tmpCommand = null;
    	while ( ( tmpCommand = commandExecutor.commandQueue.poll() ) != null )
    	{
    		tmpCommand.preExecute();
    		tmpCommand.postExecute();
    	}
	}
}
