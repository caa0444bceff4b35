/*
 * Caches whether AccountManager can supply an add-account intent for the Google account type with
 * the Picasa feature. The singleton starts UNKNOWN. The first isAvailable call allowed to obtain
 * the intent settles it to AVAILABLE or UNAVAILABLE, and later calls only read that state.
 */
package com.selteza.android.picasa;

import android.accounts.AccountManager;
import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.selteza.android.logging.Logger;

import java.io.IOException;

public class PicasaAvailability {

    private static enum AVAILABILITY_STATES {
        AVAILABLE, UNAVAILABLE, UNKNOWN
    };
    
    private static final boolean picasaDisabled = false;
    
    private static volatile PicasaAvailability mInstance = null;
    
    /**
     * Written only by isAvailable and never reset to UNKNOWN once decided.
     */
    private AVAILABILITY_STATES mState = AVAILABILITY_STATES.UNKNOWN;
    
    private PicasaAvailability(){
        
    }
    
    /**
     * Blocks on getResult until the account manager answers and is true only when the result
     * bundle holds an intent; any of the three caught exceptions yields false, which isAvailable
     * caches as UNAVAILABLE.
     */
    private boolean checkForAddAccountIntent(Context context) {
        Intent addAcctIntent;
        boolean ret = false;
        
        try {
            AccountManagerFuture<Bundle> task = AccountManager.get(context)
                    .addAccount("com.google",
                            "https://picasaweb.google.com/data/", new String[]{"service_https://picasaweb.google.com/data/"}, null, null, null, null);

            Bundle result = task.getResult();
            addAcctIntent = result.getParcelable(AccountManager.KEY_INTENT);
            ret = addAcctIntent != null;
        } catch (OperationCanceledException e) {
            Logger.logWarning(
                    "failed to obtain add account intent", e);
        } catch (AuthenticatorException e) {
            Logger.logWarning(
                    "failed to obtain add account intent", e);
        } catch (IOException e) {
            Logger.logWarning(
                    "failed to obtain add account intent", e);
        }

        return ret;
    }
    
    /**
     * Double-checked lazy creation, with the volatile field making the published instance visible
     * to other threads.
     */
    public static PicasaAvailability getInstance() {
        if (mInstance == null) {
            synchronized (PicasaAvailability.class) {
                if (mInstance == null) {
                    mInstance = new PicasaAvailability();
                }
            }
        }

        return mInstance;
    }
    
    public boolean isAvailabilityKnown() {
        return mState != AVAILABILITY_STATES.UNKNOWN;
    }
    
    /**
     * Check if picasa service is available
     * 
     * @param context
     *            - the context
     * @param obtainIntent
     *            - whether to request an add account intent when the
     *            availability is still unknown
     * @return true if an add account intent could be obtained for the
     *         Google account type.
     */
    public boolean isAvailable(Context context, boolean obtainIntent) {
        // With obtainIntent false and the state still UNKNOWN, returns false without caching, so a
        // later call can still decide.
        if (mState == AVAILABILITY_STATES.UNKNOWN) {
            if (!obtainIntent) 
            {
                return false;
            }

            if (checkForAddAccountIntent(context)) 
            {
                mState = AVAILABILITY_STATES.AVAILABLE;
            } 
            else 
            {
                mState = AVAILABILITY_STATES.UNAVAILABLE;
            }
        }
        return mState == AVAILABILITY_STATES.AVAILABLE;
    }

    
}
