/*
 * Runs the interactive Google OAuth2 login in an Activity by showing the view supplied by
 * GoogleAuth and reacting to its listener callbacks. Each resume restarts authorization and shows
 * that view, and the normal layout returns once authorization starts. On success a background task
 * stores the access token through the connector for the current auth mode, then the activity shows
 * a toast and finishes.
 */
package com.selteza.android.picasa;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.Toast;

import com.selteza.android.logging.Logger;
import com.selteza.android.mediaplayer.R;
import com.selteza.android.mediaplayer.ui.activities.MainActivity;

public class PicasaOauth2LoginActivity extends Activity implements GoogleAuth.GoogleAuthListener {
    GoogleAuth auth = null;

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        auth = GoogleAuth.getInstance(this);
        auth.setGoogleAuthListener(this);
        if(auth.getView() != null){
            // A View can have only one parent, so the auth view is detached from any earlier
            // parent before onResume sets it as the content view.
            ViewGroup parent = (ViewGroup)auth.getView().getParent();
            if(parent != null)
                parent.removeView(auth.getView());
        }
    }

    @Override
    public void onPause(){
        super.onPause();
    }

    @Override
    public void onResume(){
        super.onResume();
        // The listener is registered again on each resume so callbacks reach this activity
        // instance.
        auth = GoogleAuth.getInstance(this);
        auth.setGoogleAuthListener(this);
        auth.beginUserAuthorization();

        setContentView(auth.getView());
        auth.getView().requestFocus();
    }

    @Override
    public void OnAuthorizationDenied(String message) {
        Toast.makeText(getApplicationContext(), getString(R.string.picasa_logout), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void OnAuthorizationStarted() {
        auth.getView().clearFocus();
        setContentView(R.layout.activity_main);
    }

    @Override
    public void OnAuthorizationSuccess() {
        try {
            Class.forName("android.os.AsyncTask");
            new HandleAuthorizationTask().execute(new Void[0]);
        } catch (ClassNotFoundException e){
            Logger.logError("Could not find asynctask class");
        }
    }

    private class HandleAuthorizationTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            // Runs off the UI thread; in OAuth2 mode addAccountResult writes this token into the
            // login preferences that isSessionValid reads.
            String accessToken = auth.getAccessToken();
            PicasaFactory factory = new PicasaFactory();
            PicasaConnector picasa = factory.getPicasaConnector(getApplicationContext(), MainActivity.getPicasaAuthMode());
            picasa.addAccountResult(accessToken);

            return null;
        }

        @Override
        protected void onPostExecute(Void data) {
            Toast.makeText(getApplicationContext(), getString(R.string.picasa_login), Toast.LENGTH_SHORT).show();
            finish();
        }
    }

}
