/*
 * Loops taking commands one at a time from the owning TransferTask's queue and executing each in
 * turn. The loop ends when a take yields no command.
 */
package com.selteza.android.rmms.database;

import android.util.Log;

import com.selteza.android.logging.Logger;

class CommandQueueWorker implements Runnable {
  final TransferTask owner;
  
  CommandQueueWorker(TransferTask owner) {
    this.owner = owner;
  }
  
  @Override
  public void run() {
    while (true) {
      DbCommand command = null;
      
      try {
        command = owner.queue.take();
      }
      catch (InterruptedException e) {
        e.printStackTrace();
      }
      
      if (Logger.isLoggable(Log.VERBOSE)) {
        Logger.logVerbose("RMMSDAO command queue has " + owner.queue.size() + " entries.");
      }
      
      // An interrupted take leaves command null, so an interruption stops the worker.
      if (command == null) {
        Logger.logVerbose("Breaking out of while loop.");
        break;
      }
      command.execute();
    }
  } 
}
