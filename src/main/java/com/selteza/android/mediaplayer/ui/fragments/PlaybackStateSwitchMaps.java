package com.selteza.android.mediaplayer.ui.fragments;

/*package*/
class PlaybackStateSwitchMaps {
}
