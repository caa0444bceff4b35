package com.selteza.android.mediaplayer.ui.activities;

import android.content.SharedPreferences;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;

import com.selteza.android.mediaplayer.R;
import com.selteza.android.playback.playlist.PlaylistMode;

/**
 * Listener used in first run experience when user clicks on music queue item in preferences.
 */
class MusicQueueDialogListener implements FirstRunMusicQueueDialog.QueueChoiceListener {
    /** The click listener that created this listener, giving access to the preference page. */
    final PrefsPageClickListener clickListener;
    /** The preference this listener is associated with. */
    final Preference preference;

    /**
     * {@link com.selteza.android.mediaplayer.ui.activities.FirstRunMusicQueueDialog.QueueChoiceListener} that gets notified when user selects a choice for music queue mode.
     *
     * @param clickListener The {@link PrefsPageClickListener} in which context the {@link #preference} will be modified.
     * @param preference The preference this listener is associated with.
     */
    MusicQueueDialogListener(final PrefsPageClickListener clickListener, final Preference preference) {
        this.clickListener = clickListener;
        this.preference = preference;
    }

    @Override
    public void onJukeboxSelected() {
        // The mode is stored under the list preference's own key. Its value and summary are then
        // set directly, so the open page shows the choice at once.
        final SharedPreferences.Editor editor =
                PreferenceManager.getDefaultSharedPreferences(clickListener.page)
                        .edit();
        // apply() writes asynchronously. The in-memory preferences already hold the new value when
        // it returns.
        editor.putString("music_queue_preference",
                PlaylistMode.JUKEBOX_MODE.toString()).apply();
        ((ListPreference) preference).setValue(PlaylistMode.JUKEBOX_MODE.toString());
        ((ListPreference) preference).setSummary(clickListener.page.getString(R.string.music_queue_jukebox));
    }

    @Override
    public void onDjSelected() {
        // Same as the jukebox case, but stores DJ_MODE and uses the DJ summary text.
        final SharedPreferences.Editor editor =
                PreferenceManager.getDefaultSharedPreferences(clickListener.page)
                        .edit();
        editor.putString("music_queue_preference",
                PlaylistMode.DJ_MODE.toString()).apply();
        ((ListPreference) preference).setValue(PlaylistMode.DJ_MODE.toString());
        ((ListPreference) preference).setSummary(clickListener.page.getString(R.string.music_queue_dj));
    }
}
