/*
 * Process-wide singleton that queues commands and drains them on a pool thread through one shared
 * QueueDrainer. Callers enqueue commands, and the drainer polls the shared queue, running each
 * command's preExecute and then its postExecute until the queue is empty.
 */
package com.selteza.android.command;

import com.selteza.android.logging.Logger;
import com.selteza.android.mediaplayer.interfaces.ActivityHolder;
import com.selteza.android.constants.MediaConstants.MediaType;
import com.selteza.android.playback.AudioService;

import java.lang.ref.WeakReference;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ScheduledThreadPoolExecutor;

public final class CommandExecutor
{
	/**
	 * Volatile so that the double-checked locking in getInstance sees a fully built instance.
	 */
	private volatile static CommandExecutor instance = null;
	ScheduledThreadPoolExecutor executor = null;
	private MediaType source = null;
	ConcurrentLinkedQueue<Command> commandQueue = null;
	AudioService.LocalBinder audioService = null;
	private Runnable drainRunnable = new QueueDrainer( this );
	
	private CommandExecutor( MediaType _source, AudioService.LocalBinder _audioService )
	{
		executor = new ScheduledThreadPoolExecutor( 5 );
		source = _source;
		audioService = _audioService;
		commandQueue = new ConcurrentLinkedQueue<Command>();
		try
		{
			executor.execute(drainRunnable);
		} 
		catch( Exception ex )
		{
			Logger.logError("Excpetion Caught scheduling the scrub bar timer. "+ex);
		}
	}
	
	/**
	 * Only the first call uses its arguments; every later call returns the existing instance and
	 * ignores them.
	 */
	public static CommandExecutor getInstance( MediaType _source, AudioService.LocalBinder _audioService )
	{
		if( ( instance == null ) )
		{
			synchronized( CommandExecutor.class )
			{
				if( instance == null )
				{
					instance = new CommandExecutor( _source, _audioService );
				}
			}
		}
		return instance;
	}
	
	public void enqueue( Command command )
	{
		commandQueue.offer(command);
		// A new drain pass starts only when no pool thread is active, since a running drainer
		// keeps polling until the queue empties.
		if ( executor.getActiveCount() == 0 )
		{
			try
			{
				executor.execute(drainRunnable);
			} 
			catch ( Exception ex )
			{
				Logger.logError("Excpetion caught starting up command executor. "+ex);
			}
		}
	}
	
	public void enqueueForActivity( ActivityHolder _parentActivity, Command command )
	{
		enqueue( new ActivityCommand( new WeakReference<ActivityHolder>(_parentActivity), command ) );
	}
}
