/*
 * Runs query commands as background jobs inside an Android service. submit turns each command into
 * a Job through ProcessorFactory, queues it by schedule and wakes any blocked worker. Two Worker
 * threads started in onCreate loop on takeNextJob, execute each job, then keep it weakly in
 * jobsById so cancelJob can still flag it. onCreate must run before submit or cancelJob, because
 * the queues and the map are created there. onDestroy raises the stop flag and wakes the workers
 * so they leave their loops, and in-process clients reach the instance through LocalBinder.
 */
package com.selteza.android.rmms.processor;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.selteza.android.logging.Logger;
import com.selteza.android.rmms.processor.dlna.Job;
import com.selteza.android.rmms.processor.dlna.ProcessorFactory;
import com.selteza.android.rmms.query.QueryCommand;
import com.selteza.android.rmms.type.CommandScheduler;

import java.lang.ref.WeakReference;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

public class QueryProcessorService extends Service {

    /**
     * Filled by submit for the UI schedule and polled only by a worker whose schedule is UI.
     */
    private ConcurrentLinkedQueue<Job> uiQueue;
    /**
     * Holds jobs for every schedule other than UI; polled by any worker whose schedule priority is
     * not above NORMAL's.
     */
    private ConcurrentLinkedQueue<Job> backgroundQueue;

    /**
     * Jobs a worker has taken and not yet finished, kept so cancelJob can flag a job while it
     * executes.
     */
    private ConcurrentLinkedQueue<Job> runningJobs;

    /**
     * Set just before a worker waits; submit calls notifyAll only while it is true, and a normal
     * wakeup leaves it set.
     */
    private boolean waiting;
    /**
     * Set by onDestroy under the monitor; it makes takeNextJob return null, which ends each Worker
     * loop.
     */
    private boolean stopped;

    private final IBinder binder = new LocalBinder();

    /**
     * Finished jobs keyed by request UUID and held weakly so they can be collected; entries whose
     * job is gone are pruned after each run.
     */
    private ConcurrentHashMap<UUID, WeakReference<Job>> jobsById;

    /**
     * Blocks until a job fits the given schedule or the service stops, and returns null only when
     * stopped. Each job is added to runningJobs before it is returned.
     */
    public Job takeNextJob(CommandScheduler schedule) {
        while (true) {
            Job next = null;

            // For a UI worker the UI queue is tried first, so UI jobs go ahead of background jobs.
            if (schedule == CommandScheduler.UI && !uiQueue.isEmpty()) {
                next = uiQueue.poll();
                // poll can still return null if the other worker emptied the queue after the
                // isEmpty check; control then falls through.
                if (next != null) {
                    runningJobs.add(next);
                    return next;
                }
            }

            // Whether a worker also drains the background queue depends only on how its schedule's
            // priority compares with NORMAL's.
            if (schedule.getPriority() <= CommandScheduler.NORMAL.getPriority() && !backgroundQueue.isEmpty()) {
                next = backgroundQueue.poll();
                if (next != null) {
                    runningJobs.add(next);
                    return next;
                }
            }

            // Block until a new job is submitted.
            synchronized (this) {
                if (stopped) {
                    return null;
                }
                // Re-checking under the lock catches a job submitted after the polls above; any
                // later submit sees waiting set and calls notifyAll.
                if ((schedule == CommandScheduler.UI && !uiQueue.isEmpty())
                        || (schedule.getPriority() <= CommandScheduler.NORMAL.getPriority() && !backgroundQueue.isEmpty())) {
                    continue;
                }
                waiting = true;
                try {
                    wait();
                } catch (InterruptedException e) {
                    waiting = false;
                }
            }
        }
    }

    /**
     * The callback argument is not read here. A job is queued before the lock is taken, so a
     * worker that re-checks under the lock either sees it or gets notified. A null job from the
     * factory is dropped.
     */
    public void submit(QueryCommand command,
                       ProcessorCallback callback,
                       CommandScheduler preferredSchedule) {

        // Factory pattern here
        Job job = ProcessorFactory.createProcessor(command, null);
        if (job != null && preferredSchedule == CommandScheduler.UI) {
            uiQueue.add(job);
            synchronized (this) {
                if (waiting) {
                    notifyAll();
                }
            }
        } else if (job != null) {
            backgroundQueue.add(job);
            synchronized (this) {
                if (waiting) {
                    notifyAll();
                }
            }
        }
    }

    /**
     * Sets the cancel flag on every job whose request UUID matches, whether queued, running or
     * finished. Queued jobs stay in their queues and are still executed, so each Job's execute
     * decides what the flag means. Always returns true.
     */
    public boolean cancelJob(UUID jobId) {

        for (Job j : uiQueue) {
            if (j.getRequest().getUuid().equals(jobId)) {
                j.cancel();
            }
        }

        for (Job j : backgroundQueue) {
            if (j.getRequest().getUuid().equals(jobId)) {
                j.cancel();
            }
        }

        for (Job j : runningJobs) {
            if (j.getRequest().getUuid().equals(jobId)) {
                j.cancel();
            }
        }

        // Finished jobs matter because a CommandJob's database callback can arrive after execute
        // returns and reads the flag.
        WeakReference<Job> ref = jobsById.get(jobId);
        if (ref != null) {
            Job j = ref.get();
            if (j != null) {
                j.cancel();
            }
        }

        return true;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * Returned by onBind; clients in the same process cast the binder and call getService to reach
     * submit and cancelJob.
     */
    public class LocalBinder extends Binder {
        public QueryProcessorService getService() {
            // Return this service instance so clients can call public methods
            return QueryProcessorService.this;
        }
    }

    private class Worker implements Runnable {

        final CommandScheduler priority;

        public Worker(CommandScheduler priority) {
            this.priority = priority;
        }

        @Override
        public void run() {
            // stopped is read here without the lock; after onDestroy, the null from takeNextJob is
            // what ends a waiting worker.
            while (!stopped) {


                Job job = takeNextJob(priority);
                if (job == null) {
                    break;
                }
                if (job != null) {
                    // Listener calls made by execute run on this worker thread.
                    job.execute(getApplicationContext());
                }

                // A job leaves runningJobs only after execute returns.
                runningJobs.remove(job);
                // Remember the finished job weakly and prune entries whose job has been collected.
                jobsById.put(job.getRequest().getUuid(), new WeakReference<>(job));
                // The ConcurrentHashMap key-set iterator tolerates the removals made inside this
                // loop.
                for (UUID id : jobsById.keySet()) {
                    WeakReference ref = jobsById.get(id);
                    if (ref != null && ref.get() == null) {
                        Logger.logDebug("Pruning old job.");
                        jobsById.remove(id);
                    }
                }
            }
        }
    }

    @Override
    public void onCreate() {
        Logger.logDebug("OnCreate of the service has been called");
        super.onCreate();
        uiQueue = new ConcurrentLinkedQueue<>();
        backgroundQueue = new ConcurrentLinkedQueue<>();
        runningJobs = new ConcurrentLinkedQueue<>();
        jobsById = new ConcurrentHashMap<>();

        waiting = false;
        // One worker runs with the BACKGROUND schedule and the other with UI.
        Thread thread = new Thread(new Worker(CommandScheduler.BACKGROUND));
        thread.start();

        thread = new Thread(new Worker(CommandScheduler.UI));
        thread.start();
    }

    @Override
    public void onDestroy() {
        // Setting the flag under the monitor and calling notifyAll wakes workers blocked in wait;
        // a worker busy executing finishes that job first.
        synchronized (this) {
            stopped = true;
            notifyAll();
        }
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service if it is killed.
        Logger.logDebug("Received start id " + startId + ": " + intent);
        // We want this service to continue running until it is explicitly stopped
        return Service.START_STICKY;
    }

}
