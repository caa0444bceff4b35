/*
 * Maps hardware media key events and CommandAction values to concrete playback commands bound to a
 * given audio service binder. Unrecognised input yields a NoopCommand, so both methods always
 * return a non-null command to enqueue.
 */
package com.selteza.android.command;

import android.view.KeyEvent;

import com.selteza.android.playback.AudioService;

public class CommandFactory
{
	public CommandFactory()
	{
		
	}
	
	public Command createFromKeyEvent( KeyEvent event, AudioService.LocalBinder _audioService )
	{
	    Command command = null;
	    switch(event.getKeyCode()) 
	    {
	    // The headset button stops playback, the same as the media stop key.
	    case( KeyEvent.KEYCODE_HEADSETHOOK ):
	    {
	    	command = new StopCommand( _audioService );
	    	break;
	    }
        case( KeyEvent.KEYCODE_MEDIA_NEXT ):
        {
            command = new NextCommand( _audioService );
            break;
        }
        case( KeyEvent.KEYCODE_MEDIA_PREVIOUS ):
        {
            command = new PreviousCommand( _audioService );
            break;
        }
        // The play, pause and play/pause keys all map to the same toggle command.
        case( KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE ):
        case( KeyEvent.KEYCODE_MEDIA_PLAY ):
        case( KeyEvent.KEYCODE_MEDIA_PAUSE ):
	    {
	    	command = new PlayPauseCommand( _audioService );
	    	break;
	    }
	    case( KeyEvent.KEYCODE_MEDIA_STOP ):
	    {
	    	command = new StopCommand( _audioService );
	    	break;
	    }
	    case( KeyEvent.KEYCODE_MEDIA_FAST_FORWARD ):
	    {
	    	command = new FastForwardCommand( _audioService );
	    	break;
	    }
	    case( KeyEvent.KEYCODE_MEDIA_REWIND ):
	    {
	    	command = new RewindCommand( _audioService );
	    	break;
	    }
	    // Any other key code gives a command that only logs.
	    default:
	    {
	    	command = new NoopCommand();
	    }
	    }
		return command;
	}
	
	/**
	 * createFromAction builds commands only for NEXT, PREVIOUS, PLAY_PAUSE, STOP, START and PAUSE,
	 * and ActionCommand switches on six of the other values.
	 */
	public enum CommandAction
	{
		PLAY_PAUSE,
		NEXT,
		PREVIOUS,
		STOP,
		START,
		PAUSE,
		FFWD,
		REW,
		TOGGLE_SHUFFLE_MODE,
		CYCLE_REPEAT_MODE,
		RAISE_VOLUME,
		LOWER_VOLUME,
		EXIT,
	    CHECK_MEDIA_PLAYER_STATE
	}
	
	/**
	 * Unlike the key path, START and PAUSE here get commands that act only when the binder reports
	 * not playing or playing, while FFWD, REW and the rest fall to the default.
	 */
	public Command createFromAction( CommandAction action, AudioService.LocalBinder _audioService )
	{
	    Command command = null;
	    switch(action) 
	    {
        case NEXT:
        {
            command = new NextCommand( _audioService );
            break;
        }
        case PREVIOUS:
        {
            command = new PreviousCommand( _audioService );
            break;
        }
	    case PLAY_PAUSE:
	    {
	    	command = new PlayPauseCommand( _audioService );
	    	break;
	    }
	    case STOP:
	    {
	    	command = new StopCommand( _audioService );
	    	break;
	    }
	    case START:
	    {
	    	command = new StartCommand( _audioService );
	    	break;
	    }
	    case PAUSE:
	    {
	    	command = new PauseCommand( _audioService );
	    	break;
	    }
	    // Returning a NoopCommand rather than null matters because the executor's
	    // ConcurrentLinkedQueue rejects null elements.
	    default:
	    {
	    	command = new NoopCommand();
	    	break;
	    }
	    }
		return command;
	}
}
