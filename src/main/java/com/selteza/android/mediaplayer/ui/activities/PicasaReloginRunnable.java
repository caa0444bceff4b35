/*
 * Logs back into Picasa on a worker thread by passing the connector's account manager and the
 * chosen account to the activity's onGotAccount with silent set to true.
 */
package com.selteza.android.mediaplayer.ui.activities;

import android.accounts.Account;

class PicasaReloginRunnable
  implements Runnable
{
  private final Account[] accounts;
  private final int index;
private final MainActivityBroadcastReceiver mainActivityBroadcastReceiver;

  PicasaReloginRunnable(MainActivityBroadcastReceiver mainActivityBroadcastReceiver, Account[] accounts, int index)
  {
	  this.mainActivityBroadcastReceiver = mainActivityBroadcastReceiver;
    this.accounts = accounts;
    this.index = index;
  }

  @Override
  public void run()
  {
    // index must lie within accounts; the receiver passes a position from the same array.
    // picasaConnector is read when run executes, not when the runnable is built.
    this.mainActivityBroadcastReceiver.activity.onGotAccount(this.mainActivityBroadcastReceiver.activity.picasaConnector.getAccountManager(), this.accounts[this.index], true);
  }
}
