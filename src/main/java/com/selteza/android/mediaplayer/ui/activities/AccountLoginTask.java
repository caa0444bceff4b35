/*
 * Runs the activity's account callback on a background thread: the constructor captures the
 * account manager, account and silent flag, and doInBackground hands all three to
 * MainActivity.onGotAccount.
 */
package com.selteza.android.mediaplayer.ui.activities;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.os.AsyncTask;

class AccountLoginTask
  extends AsyncTask<Void, Integer, Boolean>
{
  private final boolean silent;
  private final MainActivity activity;
  private final AccountManager accountManager;
  private final Account account;

  AccountLoginTask(MainActivity activity, AccountManager accountManager, Account account, boolean silent)
  {
    this.activity = activity;
    this.accountManager = accountManager;
    this.account = account;
    this.silent = silent;
  }

  @Override
  protected Boolean doInBackground(Void[] params)
  {
    this.activity.onGotAccount(this.accountManager, this.account, this.silent);
    // The result is true whatever onGotAccount does.
    return Boolean.valueOf(true);
  }
}
