/*
 * Keeps the OAuth2 Picasa session as a process-wide singleton that records login state in a
 * private SharedPreferences file. A login stores a fixed login name plus the access token, and
 * logout removes both. isSessionValid checks only whether the login name is present, so the three
 * methods agree through the shared preference keys. Status changes go out as broadcasts through
 * the application context, while the account-manager methods return null or false and the other
 * callbacks do nothing.
 */
package com.selteza.android.picasa;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.selteza.android.logging.Logger;

public class PicasaConnectorOauth2 implements PicasaConnector {
    private Context context = null;
    /**
     * Volatile so that the double-checked read in getInstance sees a fully built instance
     * published by another thread.
     */
    private static volatile PicasaConnectorOauth2 mInstance = null;

    private PicasaConnectorOauth2(Context context){
        this.context = context;
    }

    public static PicasaConnector getInstance(Context context){
        if(mInstance==null){
            synchronized (PicasaConnector.class){
                if(mInstance==null){
                    // The application context is stored so the singleton does not hold on to
                    // whichever Activity first asked for it; later calls ignore their context
                    // argument.
                    mInstance = new PicasaConnectorOauth2(context.getApplicationContext());
                }
            }
        }
        return mInstance;
    }

    @Override
    public void addAccountResult(Bundle result, boolean showOnSuccess) {}

    @Override
    public void broadcastUpdatePicasaStatus(String status) {
        Logger.logDebug("broadcastUpdatePicasaStatus()");
        Intent intent = new Intent("com.selteza.android.piacsa.status");
        intent.putExtra("com.selteza.android.piacsa.status", status);
        context.sendBroadcast(intent);
    }

    @Override
    public void handleException(Exception exception){
    }

    @Override
    public void addAccountResult(String token){
        Logger.logDebug("addAccountResult()");
        SharedPreferences settings = context.getSharedPreferences("com.selteza.android.picasa.client.login.info", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("com.selteza.android.picasa.client.login.name", "com.selteza.android.picasa.kindle.anonymous");
        editor.putString("com.selteza.android.picasa.client.auth.token", token);
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // isSessionValid sees the new login immediately.
        editor.apply();
    }

    @Override
    public Account[] getAccount(){
        return null;
    }

    @Override
    public AccountManager getAccountManager(){
        return null;
    }


    @Override
    public Intent getAddAccountIntent(){
        return null;
    }

    @Override
    public boolean isAccountSynced() {
        return false;
    }

    @Override
    public boolean isSessionValid() {
        SharedPreferences preferences = context.getSharedPreferences("com.selteza.android.picasa.client.login.info", Context.MODE_PRIVATE);
        if(preferences!=null && preferences.getString("com.selteza.android.picasa.client.login.name", null)!=null)
            return true;
        return false;
    }

    @Override
    public void logout(){
        SharedPreferences settings = context.getSharedPreferences("com.selteza.android.picasa.client.login.info", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        // Putting null removes the key, which makes isSessionValid return false afterwards.
        editor.putString("com.selteza.android.picasa.client.login.name", null);
        editor.putString("com.selteza.android.picasa.client.auth.token", null);
        editor.apply();
    }

    @Override
    public void requestCredentialsFromUser() {
    }
}
