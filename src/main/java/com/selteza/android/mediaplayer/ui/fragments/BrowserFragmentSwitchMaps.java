/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.selteza.android.mediaplayer.ui.fragments;

class BrowserFragmentSwitchMaps {
}
