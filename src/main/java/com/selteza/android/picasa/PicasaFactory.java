/*
 * Chooses the Picasa connector singleton by auth mode: AUTH_MANAGER gets the account-manager
 * connector and any other mode the OAuth2 one; authMode must be non-null.
 */
package com.selteza.android.picasa;

import android.content.Context;

import com.selteza.android.constants.MediaConstants;

public class PicasaFactory {
    public PicasaConnector getPicasaConnector(Context context, MediaConstants.PicasaAuthMode authMode){
        if(authMode.equals(MediaConstants.PicasaAuthMode.AUTH_MANAGER)){
            return PicasaConnectorAuthMgr.getInstance(context);
        }

        else{
            return PicasaConnectorOauth2.getInstance(context);
        }
    }
}
