/*
 * Simulates a query. It sends onStart, sleeps between one and ten seconds, then sends one empty
 * result followed by onComplete.
 */
package com.selteza.android.rmms.processor.dlna;

import android.content.Context;

import com.selteza.android.logging.Logger;
import com.selteza.android.rmms.database.MediaDatabase;
import com.selteza.android.rmms.query.QueryCommand;
import com.selteza.android.structure.MediaObject;

import java.util.ArrayList;
import java.util.Random;

public class DelayedJob implements Job {

    private QueryCommand request;
    private boolean cancelled;

    public DelayedJob(QueryCommand request) {
        super();
        this.cancelled = false;
        this.request = request;
    }

    @Override
    public QueryCommand getRequest() {
        return request;
    }

    @Override
    public void execute(Context context) {

        // The returned instance is not kept.
        MediaDatabase.getInstance(context);

        Logger.logDebug("About to execute " + request.getCommand());
        request.getListener().onStart(request.getUuid());
        // Cancellation is checked only once, before the delay. A cancel made during the sleep
        // still ends in onReceive and onComplete.
        if (cancelled) {
            request.getListener().onCancelled(request.getUuid());
            return;
        }
        try {
            // nextInt(10) yields 0 to 9, so the delay is 1000 to 10000 ms; for example 4 gives
            // 5000 ms.
            Thread.sleep((new Random().nextInt(10) + 1) * 1000);
        } catch (InterruptedException e) {
            // An interrupt only cuts the delay short; the result and onComplete are still sent.
            e.printStackTrace();
        }
        // The result is an empty list, reported with progress values 0 and 0.
        ArrayList<MediaObject> objects = new ArrayList<>();
        request.getListener().onReceive(request.getUuid(), objects, 0, 0);
        request.getListener().onComplete(request.getUuid());
    }

    @Override
    public void cancel() {
        cancelled = true;
    }
}
