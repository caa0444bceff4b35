/*
 * A base fragment that resolves the playback controller and contexts for its subclasses. Nested
 * inside a SwipeViewFragment, it uses that parent's callback; otherwise the hosting activity must
 * implement PlaybackController, and ObservableSource for getMainActivity. Top-level instances are
 * retained across configuration changes. isReady is set true on attach and false in onCreate.
 */
package com.selteza.android.mediaplayer.ui.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.selteza.android.mediaplayer.interfaces.PlaybackController;
import com.selteza.android.mediaplayer.ui.state.StateNotifier.ObservableSource;

public class SeltezaSherlockFragment extends Fragment {
    protected boolean isReady = true;

    public PlaybackController getCallback() {
        Fragment parent = getParentFragment();
        if (parent != null && (parent instanceof SwipeViewFragment)) {
            SwipeViewFragment svParent = (SwipeViewFragment) parent;
            return svParent.getCallback();
        }
        // Throws ClassCastException if the activity lacks PlaybackController, and returns null
        // while detached.
        return (PlaybackController) getActivity();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        isReady = true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Nested fragments cannot be retained in the support library, so only fragments without a
        // parent request retention.
        if (getParentFragment() == null) setRetainInstance(true);
        // onAttach runs before onCreate, so a new fragment ends up not ready. A retained fragment
        // reattached after a configuration change skips onCreate and keeps the true set in
        // onAttach.
        isReady = false;
    }

    public ObservableSource getMainActivity() {
        return (ObservableSource) getActivity();
    }

    public Context getActivityContext() {
        return getActivity();
    }

    public Context getAppContext() {
        Activity activity = getActivity();
        // Null while detached, so callers must handle a missing context.
        return (activity != null) ? activity.getApplicationContext() : null;
    }
}
