/*
 * Runs a query command against MediaDatabase. It sends onStart, casts the command to TaskConfig
 * and passes its options and state to queryItems. Results reach the request's listener only
 * through the CommandCallback, which reads this job's cancel flag.
 */
package com.selteza.android.rmms.processor.dlna;

import android.content.Context;
import android.util.Log;

import com.selteza.android.logging.Logger;
import com.selteza.android.mediaplayer.ui.activities.MainActivity;
import com.selteza.android.rmms.database.MediaDatabase;
import com.selteza.android.rmms.query.QueryCommand;
import com.selteza.android.rmms.query.QueryListener;
import com.selteza.android.rmms.request.TaskConfig;
import com.selteza.android.rmms.type.CommandScheduler;

import java.util.UUID;

public class CommandJob implements Job {
    private QueryCommand request;
    /**
     * Package-private so CommandCallback can read it directly.
     */
    boolean cancelled = false;

    public CommandJob(QueryCommand request) {
        super();
        this.request = request;
    }

    @Override
    public QueryCommand getRequest() {
        return request;
    }

    @Override
    public void execute(Context context) {

        QueryListener callback = request.getListener();
        final UUID id = request.getUuid();

        callback.onStart(id);

        TaskConfig query;

        // A command that is not a TaskConfig ends with onError, after onStart has already been
        // sent.
        try {
            query = (TaskConfig) request.getCommand();
        } catch (ClassCastException e) {
            callback.onError(id);
            return;
        }

        if (Logger.isLoggable(Log.VERBOSE)) {
            Logger.logPair("cmd", query.toString());
        }

        // A cancel seen here sends onCancelled; once queryItems has been called, a cancel instead
        // makes CommandCallback send onComplete.
        if (cancelled) {
            callback.onCancelled(id);
            return;
        }

        // The database is reached through MainActivity's application context rather than the
        // context passed in.
        MediaDatabase provider = MediaDatabase.getInstance(MainActivity.getAppContext());



        provider.queryItems(query.getOptions(),
                query.getState(),
                new CommandCallback(this, callback, id),
                CommandScheduler.UI);
    }

    @Override
    public void cancel() {
        cancelled = true;
    }

    public boolean isCancelled() {
        return cancelled;
    }

}
