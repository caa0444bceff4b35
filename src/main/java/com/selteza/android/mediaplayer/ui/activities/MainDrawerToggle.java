package com.selteza.android.mediaplayer.ui.activities;

import android.app.Activity;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.widget.DrawerLayout;
import android.view.View;

/**
 * The {@link android.support.v4.app.ActionBarDrawerToggle} used in the {@link MainActivity}.
 */
class MainDrawerToggle extends ActionBarDrawerToggle {

    /** The {@link MainActivity} using this drawer toggle. */
    final MainActivity activity;

    /**
     * @param mainActivity The {@link MainActivity} using this drawer toggle.
     * @param host The delegate {@link Activity} that will be wrapped by this DrawerToggle.
     * @param drawerLayout The {@link DrawerLayout} to link against.
     * @param drawerImageRes A drawable to use for the menu/drawer icon.
     * @param openDrawerContentDescRes A content description for the open state.
     * @param closeDrawerContentDescRes a content description for the close state.
     */
    MainDrawerToggle(final MainActivity mainActivity,
                     final Activity host,
                     final DrawerLayout drawerLayout,
                     final int drawerImageRes,
                     final int openDrawerContentDescRes,
                     final int closeDrawerContentDescRes) {
        super(host, drawerLayout, drawerImageRes, openDrawerContentDescRes, closeDrawerContentDescRes);
        activity = mainActivity;
    }

    /** {@inheritDoc} */
    @Override
    public void onDrawerClosed(final View view) {
        super.onDrawerClosed(view);

        // The selected item's action is deferred until the drawer has fully closed.
        if (activity.drawerItemClicked) {
            activity.onDrawerItemSelected();
        }

        // The flag is cleared after every close so a stale click cannot fire on a later close.
        activity.drawerItemClicked = false;
    }

    /** {@inheritDoc} */
    @Override
    public void onDrawerOpened(final View drawerView) {
        super.onDrawerOpened(drawerView);
        // Clearing on open means only clicks made while the drawer is open take effect.
        activity.drawerItemClicked = false;

        // focus on drawer list
        activity.drawerList.requestFocus();
    }
}
