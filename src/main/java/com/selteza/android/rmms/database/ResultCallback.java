/*
 * Receives a command's result and reports whether the caller has cancelled.
 */
package com.selteza.android.rmms.database;

public interface ResultCallback<Result> {
  public void onResult(Result result);
  public boolean isCancelled();
}
