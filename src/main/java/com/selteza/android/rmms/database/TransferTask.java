package com.selteza.android.rmms.database;

import java.util.concurrent.PriorityBlockingQueue;

/**
 * Process-wide queue of database commands. Commands are taken highest priority first (then in
 * creation order, see DbCommand.CommandComparator) and run one at a time by a single
 * CommandQueueWorker thread, so the database is only ever touched from that thread.
 */
class TransferTask {

	private static TransferTask instance = null;

	final PriorityBlockingQueue<DbCommand> queue = new PriorityBlockingQueue<DbCommand>(16, new DbCommand.CommandComparator());

	private TransferTask() {
		Thread worker = new Thread(new CommandQueueWorker(this), "RMMSDAO");
		worker.setDaemon(true);
		worker.start();
	}

	static synchronized TransferTask getInstance() {
		if (instance == null) {
			instance = new TransferTask();
		}
		return instance;
	}

	void enqueue(DbCommand command) {
		queue.put(command);
	}
}
