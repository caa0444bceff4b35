/*
 * Keeps one process-wide Dropbox link: a DropboxAPI wrapper around an AndroidAuthSession, a linked
 * flag, and an access token pair stored in the private "Dropbox" shared preferences. A caller
 * either restores a saved link with restoreSession, or calls startAuthentication with an activity
 * and later finishAuthentication, which stores the token pair and sets linked. unlink clears the
 * stored pair and resets the flag. All preference access goes through getContext, which prefers
 * the context given to setContext and otherwise falls back to MainActivity.getInstance().
 */
package com.selteza.android.dropbox;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.dropbox.client2.DropboxAPI;
import com.dropbox.client2.android.AndroidAuthSession;
import com.dropbox.client2.session.AccessTokenPair;
import com.dropbox.client2.session.AppKeyPair;
import com.dropbox.client2.session.Session;
import com.selteza.android.logging.Logger;
import com.selteza.android.mediaplayer.ui.activities.MainActivity;

import java.lang.ref.WeakReference;

public final class DropboxManager {

    /**
     * Becomes true only through restoreSession or a stored token pair in finishAuthentication, and
     * false only through unlink.
     */
    private boolean linked = false;    
    /**
     * Null until startAuthentication runs or restoreSession finds a stored pair, so getSession can
     * return null before then.
     */
    private DropboxAPI<AndroidAuthSession> session = null;
    /**
     * Held weakly so the process-wide manager does not keep an activity alive; getContext copes
     * with the reference being cleared.
     */
    private WeakReference<Context> contextRef = null;

    private final static Session.AccessType accessType = Session.AccessType.DROPBOX;

    /**
     * volatile so the unsynchronized null check in getInstance only sees a fully constructed
     * instance.
     */
    private static volatile DropboxManager instance = null;    

    /**
     * Lazily creates the singleton using double-checked locking.
     */
    public static DropboxManager getInstance() {
        if (instance == null) {
            synchronized(DropboxManager.class) {                
                if (instance == null) {
                    instance = new DropboxManager();
                }                
            }
        }
        return instance;
    }

    private DropboxManager() {
    }

    public boolean isLinked() {
        return linked;
    }

    public DropboxAPI<AndroidAuthSession> getSession() {
        return session;
    }

    /**
     * Does nothing when getContext yields null, so the pair is then not persisted.
     */
    private void saveKeys(final String key, final String secret) {
        Context context = getContext();
        if (context != null) {            
            final SharedPreferences prefs =
                    context.getSharedPreferences("Dropbox" /* prefs file */, Context.MODE_PRIVATE);
            SharedPreferences.Editor edit = prefs.edit();
            edit.putString("DropboxKey", key);
            edit.putString("DropboxSecret", secret);
            edit.commit();
        }
    }

    private String[] loadKeys() {

        String[] keys = null;
        Context context = getContext();
        if (context != null) {            
            final SharedPreferences prefs =
                    context.getSharedPreferences("Dropbox" /* prefs file */, Context.MODE_PRIVATE);
            String key = prefs.getString("DropboxKey", null);
            String secret = prefs.getString("DropboxSecret", null);

            // A half-written pair is treated the same as no pair, so callers only ever get both
            // values or null.
            if (key != null && secret != null) {
                keys = new String[] { key, secret };
            }
        }        
        return keys;
    }

    private void clearKeys() {        
        Context context = getContext();
        if (context != null) {
            final SharedPreferences prefs =
                    context.getSharedPreferences("Dropbox" /* prefs file */, Context.MODE_PRIVATE);
            SharedPreferences.Editor edit = prefs.edit();
            // Empties the whole "Dropbox" preferences file, not just the two token entries.
            edit.clear();
            edit.commit();
        }
    }

    /**
     * Always returns a session: one carrying the stored token pair when loadKeys finds it,
     * otherwise one without a token for a fresh login.
     */
    private AndroidAuthSession createAuthSession() {
        AndroidAuthSession session;
        AppKeyPair appKeyPair = new AppKeyPair("YOUR_DROPBOX_APP_KEY", "YOUR_DROPBOX_APP_SECRET");

        String[] storedKeys = loadKeys();
        if (storedKeys != null) {
            AccessTokenPair accessToken = new AccessTokenPair(storedKeys[0], storedKeys[1]);
            session = new AndroidAuthSession(appKeyPair, accessType, accessToken);
        } else {
            session = new AndroidAuthSession(appKeyPair, accessType);
        }
        return session;
    }

    public void setContext(Context context) {
        this.contextRef = new WeakReference<Context>(context);        
    }

    private Context getContext() {
        Context context = null;
        if (contextRef != null) {
            context = contextRef.get();
        }
        // Reached when setContext was never called or its context has been collected.
        if (context == null) {
            // Best-effort ...
            context = MainActivity.getInstance();
        }
        return context;
    }

    /**
     * Unlike createAuthSession, returns null when no pair is stored; the context argument goes
     * unused because loadKeys reads through getContext.
     */
    private AndroidAuthSession createAndroidSession(Context context) {
        AndroidAuthSession session = null;
        AppKeyPair appKeyPair = new AppKeyPair("YOUR_DROPBOX_APP_KEY", "YOUR_DROPBOX_APP_SECRET");
        String[] storedKeys = loadKeys();
        if (storedKeys != null) {
            AccessTokenPair accessToken = new AccessTokenPair(storedKeys[0], storedKeys[1]);
            session = new AndroidAuthSession(appKeyPair, accessType, accessToken);
        }
        return session;
    }

    public void unlink() {
        // With no session, only the flag is reset and any stored pair stays in preferences.
        if (session != null) {
            session.a().c();            
            clearKeys();
        }
        linked = false;
    }

    public void startAuthentication(Activity activity) {
        if (activity != null) {
            AppKeyPair appKeyPair = new AppKeyPair("YOUR_DROPBOX_APP_KEY", "YOUR_DROPBOX_APP_SECRET");
            AndroidAuthSession session = createAuthSession();
            // Replaces any earlier session, so finishAuthentication must run after this on the
            // same object.
            this.session = new DropboxAPI<AndroidAuthSession>(session);
            this.session.a().a(activity);
        }
    }

    /**
     * Restore any existing saved session.
     * 
     * @return true if session was restored.
     */
    public boolean restoreSession(Context context) {
        boolean restored = false;
        AppKeyPair appKeyPair = new AppKeyPair("YOUR_DROPBOX_APP_KEY", "YOUR_DROPBOX_APP_SECRET");
        AndroidAuthSession session = createAndroidSession(context);
        // Null means no stored pair, and then neither session nor linked is changed.
        if (session != null) {
            restored = true;
            this.session = new DropboxAPI<AndroidAuthSession>(session);
            this.linked = true;
        }        
        return restored;
    }

    public boolean finishAuthentication() {
        boolean authenticated = false;
        if (session != null) {
            boolean authenticationSuccess = session.a().a();
            if (authenticationSuccess) {
                // Completes authentication and stores the access token.
                try {
                    session.a().b();
                    AccessTokenPair tokens = session.a().e();
                    // Written in the order loadKeys reads them back, so a later createAuthSession
                    // or restoreSession rebuilds the same pair.
                    saveKeys(tokens.a, tokens.b);
                    linked = true;
                } catch (IllegalStateException ex) {
                    Logger.logInfo("Error authenticating", ex);
                }
                // The return value follows the check at 171 alone, so isLinked is what tells
                // whether the pair was actually stored.
                authenticated = true;
            }
        }
        return authenticated;
    }
}
