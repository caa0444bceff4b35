package com.selteza.android.mediaplayer;

import android.app.Activity;
import android.view.View;

/**
 * The splash screen's start button: closes the splash with an OK result.
 */
class SplashCloseListener implements View.OnClickListener {

    private final Splash splash;

    SplashCloseListener(Splash splash) {
        this.splash = splash;
    }

    @Override
    public void onClick(View v) {
        splash.setResult(Activity.RESULT_OK);
        splash.finish();
    }
}
