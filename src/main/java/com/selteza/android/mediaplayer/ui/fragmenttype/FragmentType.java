/*
 * Three constants tagging fragment kinds; their ordinals follow declaration order, starting with
 * OtherFragment.
 */
package com.selteza.android.mediaplayer.ui.fragmenttype;

public enum FragmentType {
    OtherFragment,
    AudioFragment,
    RemoteControlFragment;
}
