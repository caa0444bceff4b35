/*
 * Base callback with one method per result type, each of which only logs; subclasses override the
 * ones they expect, and any other result is merely logged.
 */
package com.selteza.android.command;

import com.selteza.android.logging.Logger;
import com.selteza.android.structure.MediaItem;

public class ResultCallback
{
	public void onVoidResult(){
		Logger.logInfo( "onVoidResult unimplemented." );
	}
	
	public void onIntegerResult( int _result ){
		Logger.logInfo( "onIntegerResult unimplemented." );
	}
	
	public void onMediaItemResult( MediaItem _result ){
		Logger.logInfo( "onMediaItemResult unimplemented." );
	}
	
	public void onBooleanResult( boolean _result ){
		Logger.logInfo( "onBooleanResult unimplemented." );
	}
}
