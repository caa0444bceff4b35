package com.selteza.android.rmms.query;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.util.Log;

import com.selteza.android.logging.Logger;
import com.selteza.android.rmms.processor.QueryProcessorService;
import com.selteza.android.rmms.request.Task;

import java.util.UUID;
import java.util.Vector;

/**
 * Singleton that queues requests with a callback to the query processor
 * service.
 */
public class QueryManager {

    /**
     * The single instance.
     */
    private static volatile QueryManager instance = null;

    /**
     * The processor service which processing the queries.
     */
    QueryProcessorService service = null;

    /**
     * List of any commands which were issued before the service started so we
     * can send them to the actual running service.
     */
    Vector<QueryCommand> pendingCommands = null;

    /**
     * Connection to the service received from the service.
     */
    public ServiceConnection connection = new QueryServiceConnection(this);

    /**
     * Private singleton constructor
     */
    private QueryManager(Context context) {
        // The queue must exist before binding, because submit() adds to it until
        // onServiceConnected drains it.
        pendingCommands = new Vector<QueryCommand>();
        Intent intent = new Intent(context, QueryProcessorService.class);
        // Binding is asynchronous, so service stays null until the connection callback runs.
        // BIND_AUTO_CREATE starts the service if it is not running.
        context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Singleton pattern
     * @param context is the application context
     * @return an instance of the query manager
     */
    public static QueryManager getInstance(Context context) {
        // Double-checked locking. It relies on instance being volatile, so a thread never sees a
        // half-built manager.
        if (instance == null) {
            // To make thread safe
            synchronized (QueryManager.class) {
                // check again as multiple threads can reach above step
                if (instance == null) instance = new QueryManager(context.getApplicationContext());
            }
        }
        return instance;
    }

    /**
     * Send a new request to the query processor, or keep it until the
     * service is connected.
     * @param mediaQuery is the query to send to the processor
     * @param listener is the callback when there are results
     * @param uuid is the UUID for the request
     */
    public void submit(Task mediaQuery, QueryListener listener, UUID uuid) {
        if (Logger.isLoggable(Log.VERBOSE)) {
            Logger.logVerbose("Adding command to QueryProcessorService: " + mediaQuery.toString());
        }
        QueryCommand command = new QueryRequest(mediaQuery, listener, uuid);
        // service is null before the first connection and again after a disconnect. Commands made
        // then wait in pendingCommands and are sent later with their task's priority. The check
        // and the add hold the queue's lock, as the drain in onServiceConnected does.
        synchronized (pendingCommands) {
            if (service != null) {
                service.submit(command, null, mediaQuery.getPriority());
            } else {
                pendingCommands.add(command);
            }
        }

    }

    /**
     * Calls the service to cancel a job by UUID.
     * 
     * @param jobId is the UUID for the job to cancel
     * @return true if the job was removed false if it was not found
     */
    public boolean cancel(UUID jobId) {
        if (service != null) {
            return service.cancelJob(jobId);
        } else {
            // While not connected, a queued command is removed by UUID alone, since QueryRequest
            // equality compares only the UUID. No listener callback is made for a command removed
            // here.
            return pendingCommands.remove(new QueryRequest(jobId));
        }
    }

}
