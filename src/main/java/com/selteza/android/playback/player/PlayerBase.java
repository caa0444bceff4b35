/*
 * Keeps at most one callback of each kind and dispatches events to it; each setter call replaces
 * the earlier callback, and passing null clears it. The forwarders call the public on* methods,
 * and each passes this object to its callback whatever caller was given. When no callback is set
 * they do nothing, and onError then reports false, meaning the error was not handled.
 */
package com.selteza.android.playback.player;

public abstract class PlayerBase implements Player {
    
    CompletionCallback completionCallback = null;
    ErrorCallback errorCallback = null;
    PreparedCallback preparedCallback = null;
    
    @Override
    public void setOnCompletionCallback(CompletionCallback listenerCallback) {
        completionCallback = listenerCallback;
    }

    @Override
    public void setOnErrorCallback(ErrorCallback listenerCallback) {
        errorCallback = listenerCallback;
    }
    
    @Override
    public void setOnPreparedCallback(PreparedCallback listenerCallback) {
        preparedCallback = listenerCallback;
    }

    public void onPrepared(Player caller) {
        if (preparedCallback != null) {
            preparedCallback.onPrepared(this);
        }
    }
    
    public boolean onError(Player caller, int what, int extra) {
        boolean result = false;
        
        if (errorCallback != null) {
            result = errorCallback.onError(this, what, extra);
        }
        
        return result;
    }
    
    public void onCompletion(Player caller) {
        if (completionCallback != null) {
            completionCallback.onCompletion(this);
        }
    }
}
