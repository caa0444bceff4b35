/*
 * Runs an OAuth2 login inside a WebView and exchanges its result for tokens over HTTP.
 * beginUserAuthorization loads the auth page. When an approval page starts loading, all tokens and
 * the saved refresh-token file are cleared; when it finishes, its title yields the authorization
 * code or a denial for the listener. getAccessToken then either refreshes with the saved refresh
 * token or trades the code for new tokens, writing the refresh token to a private file that the
 * constructor reads back.
 */
package com.selteza.android.picasa;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.preference.PreferenceManager;
import android.util.Pair;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.selteza.android.constants.MediaConstants;
import com.selteza.android.mediaplayer.R;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class GoogleAuth extends WebViewClient{

    private static volatile GoogleAuth mInstance = null;
    private Resources res = null;
    /** OAuth2 base address: the "google_oauth2_url" setting, else R.string.google_oauth2_url. */
    private String oauthUrl = null;
    private WebView webView = null;
    private HttpHelper httpHelper  = null;
    private GoogleAuthListener listener = null;
    private String authCode = "";
    private String accessToken = "";
    private String refreshToken = "";

    public interface GoogleAuthListener{
        void OnAuthorizationStarted();
        void OnAuthorizationDenied(String error);
        void OnAuthorizationSuccess();
    };

    /**
     * readRefreshToken runs last because it needs both the WebView's context and httpHelper, and
     * registering this object as the client routes page callbacks to onPageStarted and
     * onPageFinished.
     */
    private GoogleAuth(Context context){
        res = context.getResources();
        oauthUrl = PreferenceManager.getDefaultSharedPreferences(context).getString("google_oauth2_url", res.getString(R.string.google_oauth2_url));
        webView = new WebView(context);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(this);
        httpHelper = new HttpHelper();
        readRefreshToken() ;
    }

    /**
     * Builds the token-endpoint POST fields from the refresh constants when newAccessToken is
     * true, otherwise from the code-exchange constants, filling any refresh_token or code field
     * from the current fields; the values array must be at least as long as the names array.
     */
    private ArrayList<Pair<String, String>> formAccessRequestParams(boolean newAccessToken){
        String paramNames[];
        if(newAccessToken)
            paramNames = MediaConstants.REFRESH_PARAM_NAMES;
        else
            paramNames = MediaConstants.ACCESS_PARAM_NAMES;

        String paramValues[]; 
        if(newAccessToken)
            paramValues = MediaConstants.REFRESH_PARAM_VALUES;
        else
            paramValues = MediaConstants.ACCESS_PARAM_VALUES;

        int i;
        ArrayList<Pair<String, String>> httpPostParams = new ArrayList<Pair<String, String>>();

        for(i = 0; i < paramNames.length; i++)
        {
            String value;
            if(paramNames[i].contentEquals("refresh_token"))
                value = refreshToken; 
            else if(paramNames[i].contentEquals("code"))
                value = authCode; 
            else
                value = paramValues[i];
            
            httpPostParams.add(new Pair<String, String>(paramNames[i], value));
        }

        return httpPostParams;
    }


    /**
     * Appends each constant pair unencoded with a trailing ampersand, so two pairs give oauthUrl +
     * "auth?n1=v1&n2=v2&".
     */
    private String formAuthorizationRequestURL(){
        String requestURL = oauthUrl + "auth?";

        String paramNames[] = MediaConstants.AUTH_PARAM_NAMES;
        String paramValues[] = MediaConstants.AUTH_PARAM_VALUES;
        int i;

        for(i = 0; i < paramNames.length; i++)
            requestURL = requestURL.concat(paramNames[i] + "=" + paramValues[i] + "&");

        return requestURL;
    }

    /**
     * Double-checked lazy creation locked on PicasaConnector.class, the same monitor
     * PicasaConnectorAuthMgr uses; the instance keeps the application context, so later context
     * arguments are ignored.
     */
    public static GoogleAuth getInstance(Context context)
    {
        if (mInstance == null) {
            synchronized (PicasaConnector.class) {
                if (mInstance == null) {
                        mInstance = new GoogleAuth(context.getApplicationContext());
                }
            }
        }

        return mInstance;
    }

    /**
     * accessToken is cleared first, so a failed request leaves it empty, and a null stream or
     * JSONException returns false; on a refresh the refresh token is kept, while a code exchange
     * replaces it from the reply.
     */
    private boolean obtainTokens(boolean newAccessToken) {
        InputStream respStream = null;

        accessToken = "";

        respStream = httpHelper.Request(oauthUrl + "token", formAccessRequestParams(newAccessToken));
        try{
            if(respStream != null)
            {
                JSONObject jObject = new JSONObject(httpHelper.StreamToString(respStream));
                if(jObject != null)
                {
                    accessToken = jObject.getString("access_token");
                    refreshToken = (newAccessToken)?refreshToken:jObject.getString("refresh_token");
                    return true;
                }
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * A missing file leaves refreshToken empty, so isLoggedIn reports false.
     */
    private void readRefreshToken(){
        try
        {
            FileInputStream fisToken = webView.getContext().openFileInput("refresh_token");

            if(fisToken != null)
            {
                refreshToken = httpHelper.StreamToString(fisToken);
                fisToken.close();
            }
        }
        catch(FileNotFoundException e)
        {
            e.printStackTrace();
        }
        catch(IOException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * If logged in and the refresh succeeds, nothing more happens; otherwise the auth code is
     * exchanged and, on success, the new refresh token is written to disk.
     */
    private void refreshAccessToken() {
        if ((isLoggedIn() ? obtainTokens(true) : false) == false && obtainTokens(false))
            storeRefreshToken();
    }

    /**
     * MODE_PRIVATE overwrites the file with refreshToken encoded in the platform default charset.
     */
    private void storeRefreshToken(){
        try
        {
            FileOutputStream foutToken = webView.getContext().openFileOutput("refresh_token", Context.MODE_PRIVATE);
            foutToken.write(refreshToken.getBytes());
            foutToken.close();
        }
        catch(FileNotFoundException e)
        {
            e.printStackTrace();
        }
        catch(IOException e)
        {
            e.printStackTrace();
        }
    }

    public void beginUserAuthorization() {
        webView.loadUrl(formAuthorizationRequestURL());
    }

    /**
     * Always sends at least one token request, so callers get an empty string when every attempt
     * fails.
     */
    public String getAccessToken(){
        refreshAccessToken();
        return accessToken;
    }

    public View getView(){
        return webView;
    }

    public boolean isLoggedIn(){
        if(refreshToken.contentEquals(""))
            return false;
        else
            return true;
    }

    @Override
    public void onPageFinished(WebView view, String url){
        // "Success code=X" stores X as authCode and "Denied error=Y" hands Y to the listener,
        // while any other title changes nothing before the view is cleared.
        if(url.contains(oauthUrl + "approval")){
            if(view.getTitle().startsWith("Success code="))
            {
                authCode = view.getTitle().substring("Success code=".length());
                if(listener != null)
                    listener.OnAuthorizationSuccess();

            }else if(view.getTitle().startsWith("Denied error="))
            {
                if(listener != null)
                    listener.OnAuthorizationDenied(view.getTitle().substring("Denied error=".length()));

            }

            view.clearView();
            view.clearHistory();
        }
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon){
        // Any approval page load starts a fresh login: the listener is notified, every token is
        // reset and the saved file is deleted, so a later getAccessToken relies on the new code.
        if(url.contains(oauthUrl + "approval")){
            if(listener != null)
                listener.OnAuthorizationStarted();

            authCode = "";
            refreshToken = "";
            accessToken = "";
            webView.getContext().deleteFile("refresh_token");
        }

    }

    public void setGoogleAuthListener(GoogleAuthListener listener)
    {
        this.listener = listener;
    }
}
