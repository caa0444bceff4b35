package com.selteza.android.cast;

import android.support.v7.app.MediaRouteChooserDialogFragment;
import android.support.v7.app.MediaRouteControllerDialogFragment;
import android.support.v7.app.MediaRouteDialogFactory;

/**
 * Custom factory is required to allow custom chooser/controller fragment to be created
 */
public class AviaMediaRouteDialogFactory extends MediaRouteDialogFactory {

	private static final AviaMediaRouteDialogFactory instance = new AviaMediaRouteDialogFactory();
	
	/**
	 * A media route button given this factory gets its chooser and controller dialogs from these
	 * two hooks instead of the library defaults.
	 */
	@Override
	public MediaRouteChooserDialogFragment onCreateChooserDialogFragment() {
		return createChooserFragment();
	}

	@Override
	public MediaRouteControllerDialogFragment onCreateControllerDialogFragment() {
		return createControllerFragment();
	}
	
	/**
	 * Creates a new chooser fragment
	 * @return  a new chooser dialog
	 */
	public AviaMediaRouteChooserDialogFragment createChooserFragment() {
		// Returns a new fragment on every call; nothing is cached or reused.
		return new AviaMediaRouteChooserDialogFragment();
	}

	/**
	 * Creates a new controller fragment
	 * @return	a new controller dialog 
	 */
	public AviaMediaRouteControllerDialogFragment createControllerFragment() {
		return new AviaMediaRouteControllerDialogFragment();
	}	
}
