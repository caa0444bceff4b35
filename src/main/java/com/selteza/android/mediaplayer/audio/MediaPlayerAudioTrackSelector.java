/*
 * Lists a MediaPlayer's audio tracks and selects one of them. It maps between a track's raw index
 * in the player's full track list and its position among the audio tracks only. selectTrack
 * searches the entries that getTracks last built, so getTracks must run first.
 */
package com.selteza.android.mediaplayer.audio;

import android.media.MediaPlayer;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Handle selecting audio tracks embedded in a video that can be played through native media
 * player.
 */
public class MediaPlayerAudioTrackSelector implements AudioTrackSelector {

  private List<AudioTrackEntry> entries = new ArrayList<AudioTrackEntry>();

  /**
   * Holds an audio position, not a raw index, and stays -1 until getTracks finds an audio track.
   */
  private int selectedTrack = -1;

  @Override
  public int getSelectedTrack() {
    return this.selectedTrack;
  }

  @Override
  public void selectTrack(MediaPlayer mediaPlayer, int index) {
    try {
      mediaPlayer.selectTrack(index);
    } catch (RuntimeException e) {
      // If the player rejects the index, the stored position is left unchanged.
      return;
    }

    /* Map the raw track index to its position among the audio tracks.
     */
    for (AudioTrackEntry entry : entries) {
      if (entry.index == index) {
        selectedTrack = entry.position;
      }
    }
  }

  @Override
  public AudioTrackEntry[] getTracks(MediaPlayer mediaPlayer) {
    MediaPlayer.TrackInfo[] trackInfo;
    try {
      trackInfo = mediaPlayer.getTrackInfo();
    } catch (RuntimeException e) {
      trackInfo = new MediaPlayer.TrackInfo[0];
    }

    int index = 0;
    entries.clear();
    int counter = 0;
    // For example, tracks video, audio, text, audio produce raw indexes 1 and 3 at positions 0 and
    // 1.
    for (MediaPlayer.TrackInfo info : trackInfo) {
      if (info.getTrackType() == MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_AUDIO) {
        AudioTrackEntry entry = new AudioTrackEntry();
        String languageCode = info.getLanguage();
        if (languageCode.contains("```")) {
          languageCode = "und";
        }
        entry.language = new Locale(languageCode).getDisplayLanguage();
        entry.index = index;
        entry.position = counter;
        entries.add(entry);
        // Each listing that contains audio resets the selection to position 0.
        selectedTrack = 0;
        counter++;
      }
      index++;
    }
    return entries.toArray(new AudioTrackEntry[entries.size()]);
  }

}
