package com.selteza.android.rmms.query;

import com.selteza.android.rmms.request.Task;

import java.util.UUID;

/**
 * A query request with its listener and UUID as queued to the query
 * processor service.
 * 
 * @see QueryProcessorService
 */
public class QueryRequest implements QueryCommand {

    /**
     * Used to identify the command or listener for removing from the queue.
     */
    private UUID uuid = null;

    /**
     * The listener associated with this request which will be called back when
     * results are found.
     */
    private QueryListener listener = null;

    /**
     * The command to process.
     */
    private Task command = null;

    /**
     * Constructor to pass in the request.
     * 
     * @param command is the query object
     * @param listener will receive the results
     * @param uuid is the UUID for the request
     */
    public QueryRequest(Task command, QueryListener listener, UUID uuid) {
        this.listener = listener;
        this.command = command;
        this.uuid = uuid;
    }

    /**
     * Used only to use for remove from list.
     */
    public QueryRequest(UUID uuid) {
        // Listener and command stay null here. This instance only serves as an equality key, for
        // example for Vector.remove.
        this.uuid = uuid;
    }

    @Override
    public QueryListener getListener() {
        return listener;
    }

    @Override
    public Task getCommand() {
        return command;
    }

    @Override
    public UUID getUuid() {
        return uuid;
    }

    @Override
    public boolean equals(Object object) {
        boolean isEqual = false;
        if (object != null) {
            // Equality depends only on the UUID: requests with different tasks but the same UUID
            // are equal. A request with a null UUID equals nothing, not even itself.
            QueryRequest command = (QueryRequest) object;
            if (uuid != null && uuid.equals(command.uuid)) isEqual = true;
        }
        return isEqual;
    }

}
