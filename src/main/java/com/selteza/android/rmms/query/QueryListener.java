package com.selteza.android.rmms.query;

import com.selteza.android.structure.MediaObject;

import java.util.List;
import java.util.UUID;

/**
 * Listener for the results of a submitted query. Results may arrive in
 * several parts; onComplete is called when the job is done.
 * 
 * @see QueryCommand
 */
public interface QueryListener {

    /**
     * Callback when the job starts running
     * @param jobId is the UUID for the query
     */
    public void onStart(UUID jobId);

    /**
     * Callback for when some items are ready
     * @param jobId is the UUID
     * @param mediaFolds a list of received items
     * @param count is the current count
     * @param total is the total number expected
     */
    public void onReceive(UUID jobId, List<MediaObject> mediaFolds, int count, int total);

    /**
     * Callback when an error occurs
     * @param jobId UUID is the UUID for the query
     */
    public void onError(UUID jobId);

    /**
     * Callback when the job completes successfully
     * @param jobId is the UUID
     */
    public void onComplete(UUID jobId);

    /**
     * Callback when a job is canceled.
     * @param jobId UUID is the UUID for the job
     */
    public void onCancelled(UUID jobId);

}
