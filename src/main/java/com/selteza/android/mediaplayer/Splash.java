/*
 * Splash screen with a start button and no title bar. While building its layout it reads a value
 * from the PID manager and reports to analytics whether that value falls in the upgrade range.
 * Pressing Back finishes the screen with result code 10003.
 */
package com.selteza.android.mediaplayer;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.selteza.android.analytics.AnalyticsTracker;
import com.selteza.android.upnp.PidManager;

public class Splash extends Activity {
    Button startButton = null;

    private View.OnClickListener startClickListener = new SplashCloseListener(this);
    SharedPreferences preferences;

    private void setupLayout() {
        setContentView(R.layout.splash);

        preferences = PreferenceManager.getDefaultSharedPreferences(this);

        startButton = (Button) findViewById(R.id.lets_get_started);

        int upgradeStatus = PidManager.getInstance(getApplicationContext()).pickPid(0);
        // Values from 2130771968 through 2130771983 inclusive count as an upgrade; any value
        // outside that range is reported as not upgraded.
        if (upgradeStatus < 2130771968 || upgradeStatus > 2130771983) {
            // not upgrade
            AnalyticsTracker.trackUpgradeStatus("Splash:createObjects", Boolean.valueOf(false));
        } else
            // upgrade
            AnalyticsTracker.trackUpgradeStatus("Splash:createObjects", Boolean.valueOf(true));

        startButton.setOnClickListener(startClickListener);
    }

    private void disableTitleBar() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    @Override
    public void onBackPressed() {
        setResult(10003);
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // requestWindowFeature has to run before setContentView, which setupLayout calls.
        disableTitleBar();

        setupLayout();
    }

}
