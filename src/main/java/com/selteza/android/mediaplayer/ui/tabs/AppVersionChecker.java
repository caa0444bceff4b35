package com.selteza.android.mediaplayer.ui.tabs;

import android.content.Context;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.JsonObjectRequest;
import com.selteza.android.imagecache.RequestQueueProvider;
import com.selteza.android.mediaplayer.R;

/**
 *  Requests the minimum app version from the configured app version URL and
 *  compares it to the actual app version.  If the app version is less than
 *  the minimum version, tell them to upgrade the app.
 */
public class AppVersionChecker {

    /**
     * The response listener overwrites this before it shows any toast.
     */
    String upgradeText;

    final void showUpgradeToast(Context context) {
        Toast.makeText(context, upgradeText, Toast.LENGTH_LONG).show();
    }

    /**
     * The request starts at construction and its response arrives later through the listeners.
     */
    public AppVersionChecker(Context context) {
        //default
        upgradeText = "There is a new version of Avia with improved Chromecast compatibility available. Please upgrade to the latest version.";
        RequestQueue queue = RequestQueueProvider.getInstance(context).getRequestQueue();
        final String url = context.getString(R.string.app_version_url);

        final Context originalContext = context;
        // The toast is shown with the application context; the original context is used only to
        // read the app's version string.
        final Context appContext = context.getApplicationContext();

        // A null request body makes this a GET.
        JsonObjectRequest versionRequest = new JsonObjectRequest(url, null,
                new VersionResponseListener(this, originalContext, appContext),
                new VersionErrorListener(this));

        queue.add(versionRequest);
    }
}
