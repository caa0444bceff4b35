/*
 * Base class for database work run through TransferTask. A command captures its arguments when it
 * is constructed. enqueue records the scheduler and hands the command to the shared TransferTask,
 * and a worker later calls execute, which runs doInBackground and then onPostExecute.
 * CommandComparator orders queued commands by scheduler priority and then by a global creation
 * sequence, so enqueue must set the scheduler before the command is compared.
 */
package com.selteza.android.rmms.database;

import com.selteza.android.logging.Logger;
import com.selteza.android.rmms.type.CommandScheduler;

import java.util.Comparator;
import java.util.concurrent.atomic.AtomicLong;

public abstract class DbCommand<Params, Result> {
  /**
   * Shared by all command types, so sequence numbers rise in creation order across the whole
   * process.
   */
  private static final AtomicLong sequenceCounter = new AtomicLong();
  
  final Params[] params;
  private final long sequence;
  private CommandScheduler scheduler;
  protected ResultCallback callback = null;
  
  public DbCommand(Params... params) {
    this.params = params;
    sequence = sequenceCounter.getAndIncrement();
  }
  
  public abstract Result doInBackground(Params... params) throws Exception;
  
  /**
   * Each stage catches and logs its own failure. If doInBackground throws, onPostExecute still
   * runs with a null result.
   */
  public void execute() {
    Result result = null;
    try {
      result = doInBackground(params);
    }
    catch (Throwable e) {
      e.printStackTrace(); 
      Logger.logDebug("Caught exception in DBCommand.execute calling execute.");
    }
    
    try {
      onPostExecute(result);      
    }
    catch (Throwable e) {
      e.printStackTrace(); 
      Logger.logDebug("Caught exception in DBCommand.execute calling postExecute.");
    }
  }
  
  public void enqueue(CommandScheduler scheduler) {
    this.scheduler = scheduler;
    TransferTask.getInstance().enqueue(this);
  }

  public void setCallback(ResultCallback callback) {
    this.callback = callback;
  }
  
  public abstract void onPostExecute(Result result);
  
  // Orders by descending priority, then by ascending creation order.
  public static class CommandComparator implements Comparator {
    public int comparePriority(DbCommand o1, DbCommand o2) {
      int result = 0;
      
      if (o1.scheduler.getPriority() < o2.scheduler.getPriority()) {
        result = 1;
      }
      else if (o1.scheduler.getPriority() > o2.scheduler.getPriority()) {
        result = -1;
      }
      
      // Equal priorities fall back to the sequence, e.g. sequences 3 and 8 put 3 first.
      if (result == 0) {
        if (o1.sequence < o2.sequence) {
          result = -1;
        }
        else {
          result = 1; 
        }
      }
      
      return result;
    }

    @Override
    public int compare(Object o1, Object o2) {
      return comparePriority((DbCommand)o1, (DbCommand)o2);
    }
  }
}
