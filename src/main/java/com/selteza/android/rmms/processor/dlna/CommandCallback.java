package com.selteza.android.rmms.processor.dlna;

import com.selteza.android.rmms.database.BaseDbTask;
import com.selteza.android.rmms.query.QueryListener;
import com.selteza.android.structure.MediaObject;

import java.util.UUID;
import java.util.Vector;

/**
 * Passes a database task result to the QueryListener of the owning CommandJob.
 */
class CommandCallback extends BaseDbTask<Vector<MediaObject>> {

    final CommandJob job;
    final UUID uuid;
    final QueryListener listener;

    CommandCallback(CommandJob job, QueryListener listener, UUID id) {
        super();
        this.job = job;
        this.listener = listener;
        this.uuid = id;
    }

    @Override
    public void onResult(Vector<MediaObject> result) {
        // A null result or a cancelled job sends onComplete. A non-null result sends only
        // onReceive, with no completion call.
        if (result != null && !job.cancelled) {
            listener.onReceive(uuid,
                    result,
                    0,
                    0);
        } else {
            listener.onComplete(uuid);
        }

    }

    // True once the owning job has been cancelled.
    @Override
    public boolean isCancelled() {
        return job.isCancelled();
    }
}
