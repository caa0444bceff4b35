/*
 * Contract for queued work: getRequest supplies the UUID that cancelJob matches, and execute runs
 * the job.
 */
package com.selteza.android.rmms.processor.dlna;

import android.content.Context;

import com.selteza.android.rmms.query.QueryCommand;

public interface Job {

    public QueryCommand getRequest();

    public void execute(Context context);

    public void cancel();

}
