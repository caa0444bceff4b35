/*
 * Checked exception for media item operations, optionally wrapping a cause.
 */
package com.selteza.android.database;

public class MediaOperationException extends Exception {

    public MediaOperationException ()
    {
    }
    
    public MediaOperationException(Throwable throwable)
    {
        super(throwable);
    }
}
