/*
 * Stand-in for the obfuscated google-api-java-client class com.google.api.a.b.b.a.b.a.a_2 (the
 * Android account credential of that build, which gets OAuth2 tokens from Play services): it is a
 * stand-in, not the real library. getToken() asks the stand-in GoogleAuthUtil, which refuses
 * unless a test set a token up. As a request initializer it puts "Authorization: Bearer <token>"
 * on each request; a token failure becomes the IO exception d (user-recoverable) or b.
 * There is no back-off unless a subclass supplies one (getBackOff() is null).
 */
package com.google.api.a.b.b.a.b.a;

import android.content.Context;

import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.api.a.c.Initializer;
import com.google.api.a.f.BackOff;
import com.google.api.a.f.Sleeper;

import java.io.IOException;
import java.net.HttpURLConnection;

public class a_2 implements Initializer {

    private final Context context;
    private final String scope;
    private String accountName;

    public a_2(Context context, String scope) {
        this.context = context;
        this.scope = scope;
    }

    public final Context getContext() {
        return context;
    }

    public final String getScope() {
        return scope;
    }

    public final String getSelectedAccountName() {
        return accountName;
    }

    public final a_2 setSelectedAccountName(String accountName) {
        this.accountName = accountName;
        return this;
    }

    public BackOff getBackOff() {
        return null;
    }

    public Sleeper getSleeper() {
        return Sleeper.DEFAULT;
    }

    public String getToken() throws GoogleAuthException, IOException {
        return GoogleAuthUtil.getToken(context, accountName, scope, null);
    }

    @Override
    public void initialize(HttpURLConnection connection) throws IOException {
        String token;
        try {
            token = getToken();
        } catch (UserRecoverableAuthException e) {
            throw new d(e);
        } catch (GoogleAuthException e) {
            throw new b(e);
        }
        connection.setRequestProperty("Authorization", "Bearer " + token);
    }
}
