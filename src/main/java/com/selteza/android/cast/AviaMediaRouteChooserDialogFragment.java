/*
 * Fragment that builds the chooser dialog for picking a cast route, applying the themed variant of
 * the media router style when the theme handler resolves one.
 */
package com.selteza.android.cast;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.MediaRouteChooserDialog;
import android.support.v7.app.MediaRouteChooserDialogFragment;

import com.selteza.android.drawable.ThemeHandler;
import com.selteza.android.mediaplayer.R;

/**
 * Chooser fragment that creates a themed chooser dialog
 */
public class AviaMediaRouteChooserDialogFragment extends MediaRouteChooserDialogFragment {

	/**
	 * Holds the most recently built dialog; each call to buildChooserDialog replaces it.
	 */
	private AviaChooserDialog chooserDialog;
	
	@Override
	public MediaRouteChooserDialog onCreateChooserDialog(Context context, Bundle savedInstanceState) {
		return buildChooserDialog(context, savedInstanceState);
	}
	

	public AviaChooserDialog buildChooserDialog(Context context, Bundle savedInstanceState) {
		
		int id = ThemeHandler.getInstance(context).resolveVariantId(R.style.aViaMediaRouterTheme);
		// A resolved id of zero or less counts as no variant, so the dialog falls back to the
		// default theme constructor.
		if (id > 0) {
			chooserDialog = new AviaChooserDialog(context, id);
		}
		else {
			chooserDialog = new AviaChooserDialog(context);
		}
		
		return chooserDialog;
	}
}
