/*
 * Stand-in for the mediarouter-v7 class android.support.v7.app.MediaRouteChooserDialogFragment: a
 * support DialogFragment showing the dialog made by onCreateChooserDialog, with the fragment's route
 * selector. This is a stand-in, not the real library.
 */
package android.support.v7.app;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.media.MediaRouteSelector;

/**
 * The selector is kept only in a field, so it is lost if the fragment is recreated. The library
 * also stores it in the fragment arguments, so it survives recreation.
 */
public class MediaRouteChooserDialogFragment extends DialogFragment {
    private MediaRouteSelector selector = MediaRouteSelector.EMPTY;

    public MediaRouteChooserDialogFragment() {
        setCancelable(true);
    }

    public MediaRouteSelector getRouteSelector() {
        return selector;
    }

    public void setRouteSelector(MediaRouteSelector newSelector) {
        if (newSelector == null) {
            throw new IllegalArgumentException("selector must not be null");
        }
        selector = newSelector;
        Dialog dialog = getDialog();
        if (dialog instanceof MediaRouteChooserDialog) {
            ((MediaRouteChooserDialog) dialog).setRouteSelector(newSelector);
        }
    }

    public MediaRouteChooserDialog onCreateChooserDialog(Context context, Bundle savedInstanceState) {
        return new MediaRouteChooserDialog(context);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        MediaRouteChooserDialog dialog = onCreateChooserDialog(getActivity(), savedInstanceState);
        dialog.setRouteSelector(selector);
        return dialog;
    }
}
