/*
 * Fetches Google OAuth2 access tokens through Google Play services for the selected account. When
 * a main activity exists, failures become UI actions on it. usingOAuth2 builds the credential from
 * a scope collection. getToken loops on token requests: each auth failure is rethrown after its UI
 * side effect, and I/O failures are retried only as far as the back-off allows.
 */
package com.selteza.android.picasa;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.GooglePlayServicesAvailabilityException;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.api.a.b.b.a.b.a.a_2;
import com.google.api.a.f.ae;
import com.google.api.a.f.u;
import com.selteza.android.mediaplayer.AviaTheApp;
import com.selteza.android.mediaplayer.ui.activities.MainActivity;

import java.io.IOException;
import java.util.Collection;

public class PicasaCredential extends a_2 {
    public PicasaCredential(Context context, String scope){
        super(context, scope);
    }
    public static PicasaCredential usingOAuth2(Context context, Collection<String> scopes){
        // The condition passed here requires a non-null collection with at least one scope.
        ae.a(scopes != null && scopes.iterator().hasNext());
        String scope = "oauth2: " + u.a(' ').a(scopes);
        return new PicasaCredential(context,scope);
    }
    @Override
    public String getToken() throws GoogleAuthException, IOException {
        if (getBackOff() != null) {
            getBackOff().a();
        }
        while (true) {
            try {
                return GoogleAuthUtil.getToken(getContext(), getSelectedAccountName(), getScope(), null);
            }  catch (GooglePlayServicesAvailabilityException e) {
                if(MainActivity.getInstance()!=null) {
                    // Copied into a final local so the UI-thread Runnable can still use it after
                    // the catch block ends.
                    final int statusCode = e.getConnectionStatusCode();
                    MainActivity.getInstance().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Dialog dialog = GooglePlayServicesUtil.getErrorDialog(statusCode, MainActivity.getInstance(), 0);
                            if (dialog != null) {
                                dialog.show();
                            }
                        }
                    });
                }
                throw e;
            } catch (UserRecoverableAuthException e) {
                if(MainActivity.getInstance()!=null)
                    MainActivity.getInstance().startActivityForResult(e.getIntent(), 0);
                throw e;
            } catch (GoogleAuthException e) {
                // Any other auth failure brings the main activity to the front with a login
                // request in the Type extra. The intent is built from the application context but
                // only started when a main activity instance exists.
                Intent intent = new Intent(AviaTheApp.getInstance().getApplicationContext(), MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                intent.putExtra("Type", "com.selteza.android.picasa.login");
                if (MainActivity.getInstance() != null)
                    MainActivity.getInstance().startActivity(intent);
                throw e;
            } catch (IOException e) {
                // retry with back-off while the back-off policy allows it
                try {
                    if (getBackOff() == null || !com.google.api.a.f.f.a(getSleeper(), getBackOff())) {
                        throw e;
                    }
                } catch (InterruptedException e2) {
                    // Restores the interrupt flag so callers can still see the interruption, then
                    // rethrows the original I/O failure rather than the InterruptedException.
                    Thread.currentThread().interrupt();
                    throw e;
                }
            }
        }
    }
}
