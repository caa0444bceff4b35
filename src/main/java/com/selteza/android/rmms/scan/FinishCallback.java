/*
 * Once a database task with no result completes, this asks the scan manager to scan all kinds for
 * the task's device and then notifies it.
 */
package com.selteza.android.rmms.scan;

import com.selteza.android.rmms.database.BaseDbTask;

class FinishCallback extends BaseDbTask<Void> {

    final DeviceScan task;

    FinishCallback(DeviceScan task){
        super();
        this.task = task;
    }

	@Override
	public void onResult(Void result) {
	    task.scanManager.scanAllKinds(task.device);
        task.scanManager.notifyDone();
	}};
