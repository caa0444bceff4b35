package com.selteza.android.rmms.query;

import com.selteza.android.rmms.request.Task;

import java.util.UUID;

/**
 * A request queued to the query processor.
 * 
 * @see QueryManager
 */
public interface QueryCommand {
    
    /**
     * Accessor for the listener so the QueryProcessor can send us results.
     * @return QueryListener is the listener
     */
    public QueryListener getListener();
    
    /**
     * Gets the command if needed for the processing requests.
     * @return the command object
     */
    public Task getCommand();
    
    /**
     * Accessor for the UUID
     * @return an UUID for the request
     */
    public UUID getUuid();

}
