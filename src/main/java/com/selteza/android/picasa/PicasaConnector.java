/*
 * Contract for the Google account login behind Picasa access: account lookup and add-account
 * intents, saving login results, status broadcasts, error handling, session checks, logout and
 * prompting the user.
 */
package com.selteza.android.picasa;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Intent;
import android.os.Bundle;

public interface PicasaConnector {
	public void addAccountResult(Bundle data, boolean checkSync);
	public void addAccountResult(String authString);
	public void broadcastUpdatePicasaStatus(String status);
	public Account[] getAccount();
	public AccountManager getAccountManager();
	public Intent getAddAccountIntent();
	public void handleException(Exception e);
	public boolean isAccountSynced();
	public boolean isSessionValid();
	public void logout();
	public void requestCredentialsFromUser();
}
