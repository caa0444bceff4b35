/*
 * Builds a new a_2 on each call from an OAuth2 credential for the Picasa data scope, preset with
 * the account name PicasaConnectorAuthMgr.addAccountResult saved (empty when none) and passed
 * through the shared transport's a method.
 */
package com.selteza.android.picasa;

import android.content.Context;

import com.google.api.services.picasa.a_2;
import com.selteza.android.mediaplayer.AviaTheApp;

import java.util.Collections;

public class PicasaClientFactory {
    public static a_2 createPicasaClient() {
        PicasaCredential credential = PicasaCredential.usingOAuth2(AviaTheApp.getInstance().getApplicationContext(),
                 Collections.singleton("https://picasaweb.google.com/data/"));
        String name = AviaTheApp.getInstance().getSharedPreferences("com.selteza.android.picasa.client.login.info",
                Context.MODE_PRIVATE).getString("com.selteza.android.picasa.client.login.name", "");
        credential.setSelectedAccountName(name);
        return new a_2(NetHttpTransportFactory.getTransport().a(credential));
    }
}
