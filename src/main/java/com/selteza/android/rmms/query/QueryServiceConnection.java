package com.selteza.android.rmms.query;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.selteza.android.logging.Logger;
import com.selteza.android.rmms.processor.QueryProcessorService;

class QueryServiceConnection implements ServiceConnection {
    final QueryManager manager;

    QueryServiceConnection(QueryManager queryManager) {
        manager = queryManager;
    }

    @Override
    public void onServiceConnected(ComponentName name,
            IBinder service) {
        Logger.logDebug("QueryProcessorService Connected");
        // The cast requires the binder to be the service's LocalBinder, so the service must run in
        // this process.
        manager.service = ((QueryProcessorService.LocalBinder) service).getService();
        // The service must be set first, because the drain does nothing while it is null.
        submitPendingCommands();
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        Logger.logDebug("QueryProcessorService Disconnected");
        // From here on, submit() queues again, and cancel() looks only at the queue.
        manager.service = null;
    }
    
    /**
     * Submit any pending commands that we had received before the service
     * was ready. This should be given to the service
     */
    private void submitPendingCommands() {
        if (manager.pendingCommands != null && manager.service != null) {
            // Held while draining, so a submit() from another thread neither changes the queue
            // under the loop nor adds a command just before the clear.
            synchronized (manager.pendingCommands) {
                for (QueryCommand command : manager.pendingCommands) {
                    manager.service.submit(command, null, command.getCommand().getPriority());
                }
                // The queue is cleared only after every command in it was submitted.
                manager.pendingCommands.clear();
            }
        }
    }

}
