/*
 * Implements PicasaConnector as a singleton over AccountManager and one private SharedPreferences
 * file that holds the chosen account name and auth token. addAccountResult stores those values and
 * may broadcast login success. isSessionValid reads the name back, and logout invalidates the
 * stored token and clears both keys. Status changes, including handleException outcomes, reach the
 * rest of the app as broadcasts.
 */
package com.selteza.android.picasa;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;

import com.google.api.a.c.p;
import com.selteza.android.analytics.AnalyticsTracker;
import com.selteza.android.logging.Logger;
import com.selteza.android.mediaplayer.ui.activities.MainActivity;

import java.io.IOException;

public class PicasaConnectorAuthMgr implements PicasaConnector {
        
    private static volatile PicasaConnectorAuthMgr mInstance = null;
    private Context context = null;
    private AccountManager acctManager = null;  
    /**
     * Google accounts cached at construction and refreshed only by getAccount, and isAccountSynced
     * reads this cache.
     */
    private Account[] mAccounts = null;
    
    /**
     * Locks PicasaConnector.class, the monitor GoogleAuth.getInstance also uses, and keeps the
     * application context while later arguments are ignored.
     */
    public static PicasaConnectorAuthMgr getInstance(Context c)
    {
        if (mInstance == null) {
            synchronized (PicasaConnector.class) {
                if (mInstance == null) {
                        mInstance = new PicasaConnectorAuthMgr(c.getApplicationContext());
                }
            }
        }
        
        return mInstance;
    }
    
    private PicasaConnectorAuthMgr(Context context)
    {
    	this.context = context;
    	acctManager = AccountManager.get(this.context);
    	mAccounts = acctManager.getAccountsByType("com.google");
    }
    
    
    /**
     * Saves the authtoken and account name from the result in shared preferences.
     * @see
     * com.selteza.android.picasa.PicasaConnector#addAccountResult(android.os
     * .Bundle, boolean)
     */
    @Override
    public void addAccountResult(Bundle result, boolean isUserInteractive) {
        Logger.logDebug("addAccountResult()");
        String token = result.getString(AccountManager.KEY_AUTHTOKEN);
        String name = result.getString(AccountManager.KEY_ACCOUNT_NAME);
        SharedPreferences settings = context.getSharedPreferences("com.selteza.android.picasa.client.login.info", Context.MODE_PRIVATE);
        Editor editor;
        editor = settings.edit();
        editor.putString("com.selteza.android.picasa.client.login.name", name);
        editor.putString("com.selteza.android.picasa.client.auth.token", token);
        // apply writes in the background but updates in-memory values at once, so an immediate
        // isSessionValid already sees the name.
        editor.apply();
        // isUserInteractive is passed as the silent flag, so the success broadcast and analytics
        // event happen only when it is false.
        authenticatedClientLogin(token, isUserInteractive);
    }
    
    @Override
    public void addAccountResult(String token) {
        Logger.logDebug("addAccountResult()");
        SharedPreferences settings = context.getSharedPreferences("com.selteza.android.picasa.client.login.info", Context.MODE_PRIVATE);
        Editor editor;
        editor = settings.edit();
        editor.putString("com.selteza.android.picasa.client.auth.token", token);
        editor.apply();
        // Passes silent as true, so this overload never broadcasts, and the saved account name is
        // left unchanged.
        authenticatedClientLogin(token, true);
    }
    
    private void authenticatedClientLogin(String token, boolean silent) {
        Logger.logDebug("authenticateClientLogin()");

        if (!silent) {
            broadcastUpdatePicasaStatus("com.selteza.android.picasa.login.sucess");
            AnalyticsTracker.trackEvent("Picasa", "LoginSuccess", "", 0);
        }
    }
    
    @Override
    public void broadcastUpdatePicasaStatus(String status) {
        Logger.logDebug("broadcastUpdatePicasaStatus()");

        // The action and the extra key are the same string, so receivers must match its spelling
        // exactly.
        Intent bcast = new Intent("com.selteza.android.piacsa.status");
        bcast.putExtra("com.selteza.android.piacsa.status", status);
        context.sendBroadcast(bcast);
    }
    
    @Override
    public Account[] getAccount()
    {
    	mAccounts = acctManager.getAccountsByType("com.google");
    	return mAccounts;
    }
    
    @Override
    public AccountManager getAccountManager()
    {
    	return acctManager;
    }
    
    @Override
    public Intent getAddAccountIntent(){
        Logger.logDebug("getAddAccountIntent()");

        try {
            // Blocks on getResult and returns the KEY_INTENT parcelable, which may be null; it
            // also returns null after any of the three caught exceptions.
            AccountManagerFuture<Bundle> task = AccountManager.get(context)
                    .addAccount("com.google",
                            "https://picasaweb.google.com/data/", new String[]{"service_https://picasaweb.google.com/data/"}, null, null, null, null);

            Bundle result = task.getResult();
            return result.getParcelable(AccountManager.KEY_INTENT);
        } catch (OperationCanceledException e) {
            Logger
                    .logWarning(
                            "failed to obtain add account intent", e);
        } catch (AuthenticatorException e) {
            Logger
                    .logWarning(
                            "failed to obtain add account intent", e);
        } catch (IOException e) {
            Logger
                    .logWarning(
                            "failed to obtain add account intent", e);
        }
        return null;
    }
    
    @Override
    public void handleException(Exception e) {
        Logger.logError("handleException()", e);
        // Only exceptions of type p lead to a broadcast: b() of 401 or 403 sends session
        // invalidated and any other value sends unknown error, while other types are only logged.
        if (e instanceof p) {
            int status = ((p) e).b();
            if ((status == 401) || (status == 403)) {
                broadcastUpdatePicasaStatus("com.selteza.android.picasa.session.invalidated");
            } else {
                broadcastUpdatePicasaStatus("com.selteza.android.picasa.unknown.error");
            }
        }
    }
    
    @Override
    public boolean isAccountSynced()
    {
    	// Uses the cached array, so accounts added since the last getAccount call are not counted.
    	return mAccounts.length > 0;
    }
    
    @Override
    public boolean isSessionValid()
    {
    	//check sharedpref
    	SharedPreferences settings = context.getSharedPreferences("com.selteza.android.picasa.client.login.info", Context.MODE_PRIVATE);
    	if (settings == null) return false;

    	// A saved name is the whole test, and the token's presence or validity is not checked.
    	String name = settings.getString("com.selteza.android.picasa.client.login.name", null);
    	return name != null;
    }
    
    @Override
    public void logout() {
        SharedPreferences settings = context.getSharedPreferences("com.selteza.android.picasa.client.login.info", Context.MODE_PRIVATE);
        String token = settings.getString("com.selteza.android.picasa.client.auth.token", "");
        // Mark existing tokens invalid.
        acctManager.invalidateAuthToken("com.google", token);
        Editor editor;
        editor = settings.edit();
        // Putting null removes the key, so isSessionValid turns false and PicasaClientFactory
        // falls back to an empty account name.
        editor.putString("com.selteza.android.picasa.client.login.name", null);
        editor.putString("com.selteza.android.picasa.client.auth.token", null);
        editor.apply();
    
    }
    
    @Override
    public void requestCredentialsFromUser() {
        // Relaunches MainActivity with REORDER_TO_FRONT, so an existing instance in the task is
        // brought forward, and marks the intent with the login Type extra.
        final Activity activity= MainActivity.getInstance();
        Intent picasaIntent = new Intent(activity, MainActivity.class);
        picasaIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        picasaIntent.putExtra("Type", "com.selteza.android.picasa.login");
        activity.startActivity(picasaIntent);
    }
 
}
