/*
 * Bridges renderer transport commands to the app's players. play(URI, String) parses the DIDL-Lite
 * metadata and builds a media item from its first entry. It then starts the image viewer, the
 * video player or the audio service and records that kind in the static mMediaType. The
 * no-argument stop, pause and play send each command to the video controller or the audio
 * interface, based on the kind recorded last. All state is static, so every caller shares one
 * current media type.
 */
package com.selteza.android.dlnarenderer;

import android.content.Intent;
import android.os.RemoteException;
import android.os.Parcelable;

import com.selteza.android.constants.MediaConstants.MediaType;
import com.selteza.android.mediaplayer.ImagePlayerLite;
import com.selteza.android.mediaplayer.Player;
import com.selteza.android.mediaplayer.PlayerActivityController;
import com.selteza.android.playback.PlaybackManager;
import com.selteza.android.structure.MediaItemDLNAAudio;
import com.selteza.android.structure.MediaItemDLNAImage;
import com.selteza.android.structure.MediaItemDLNAVideo;

import java.net.URI;
import java.util.List;

import org.jupnp.support.contentdirectory.DIDLParser;
import org.jupnp.support.model.DIDLContent;
import org.jupnp.support.model.Res;
import org.jupnp.support.model.item.ImageItem;
import org.jupnp.support.model.item.Item;
import org.jupnp.support.model.item.MusicTrack;
import org.jupnp.support.model.item.Photo;
import org.jupnp.support.model.item.VideoItem;

public class AViaPlaybackController {
	/**
	 * Kind of media most recently started by play(URI, String). It stays UNKNOWN until then, so
	 * the transport controls do nothing before the first media arrives.
	 */
	private static MediaType mMediaType = MediaType.UNKNOWN;

	public static MediaType getMediaType() {
		return mMediaType;
	}
	
	/**
	 * Stops the current player. For PICTURE or UNKNOWN nothing happens, and a RemoteException from
	 * the audio interface is printed and swallowed.
	 */
	public static void stop() {
        if (mMediaType == MediaType.VIDEO) {
            PlayerActivityController.getInstance().stop();
        } else if (mMediaType == MediaType.AUDIO) {
            if (DLNARenderer.getAudioInterface() != null) {
                try {
					DLNARenderer.getAudioInterface().stop();
				} catch (RemoteException e) {
					e.printStackTrace();
				}
            }
        }
	}
	
	/**
	 * Same routing as stop: video goes to the activity controller, audio goes to the audio
	 * interface when it exists, and any other kind is ignored.
	 */
	public static void pause() {
        if (mMediaType == MediaType.VIDEO) {
            PlayerActivityController.getInstance().pause();
        } else if (mMediaType == MediaType.AUDIO) {
            if (DLNARenderer.getAudioInterface() != null) {
                try {
					DLNARenderer.getAudioInterface().pause();
				} catch (RemoteException e) {
					e.printStackTrace();
				}
            }
        }
	}
	
	public static void play() {
		if (mMediaType == MediaType.VIDEO) {
            PlayerActivityController.getInstance().play();
        } else if (mMediaType == MediaType.AUDIO) {
            if (DLNARenderer.getAudioInterface() != null) {
                try {
					// Audio play is sent only when the service is not playing or is paused, so a
					// play while audio is already playing is not passed on.
					if ((!DLNARenderer.getAudioInterface().isPlaying()) || (DLNARenderer.getAudioInterface().isPaused())) {
						DLNARenderer.getAudioInterface().play();
					}
				} catch (RemoteException e) {
					e.printStackTrace();
				}
            }
        }
	}
	
	/**
	 * Only the first DIDL item is used. If parsing fails, didl stays null; if the item list is
	 * empty, there is nothing to play. In either case nothing starts and mMediaType keeps its
	 * previous value.
	 */
	public static void play(URI uri, String metaData) {
		DIDLContent didl = null;
        DIDLParser parser = new DIDLParser();
        try {
            didl = parser.parse(metaData);
        } catch (Exception e) {
        	e.printStackTrace();
        }

        if (didl != null) {
            List<Item> items = didl.getItems();
            if (items.size() > 0) {
            	Item item = items.get(0);
            	
                // In jUPnP, Photo is a subclass of ImageItem, so the cast below holds in both
                // cases; only a Photo supplies an album name.
                if (item instanceof ImageItem || item instanceof Photo) {
                	ImageItem image = (ImageItem) item;
                	
                	String displayName = image.getTitle();
                	String displayalbum = "";
                	if (item instanceof Photo) {
                		Photo photo = (Photo) item;
                		displayalbum = photo.getAlbum();
                	}
                	String displayArtist = image.getCreator();
                	String displayTime = "00:00:00";
                	
                	String fileID = "";
                	String containerID = "";
                	String id = "";
                	int rating = 0;
                	mMediaType = MediaType.PICTURE;
                	
                	// drop the query string
                	String sUri = uri.toString();
					// Everything from the first '?' on is cut, so a/b.jpg?x=1 becomes a/b.jpg; a
					// URI without '?' is kept whole.
					if (sUri.indexOf('?') != -1) {
						sUri = sUri.substring(0, sUri.indexOf('?'));
					}
                	
                	MediaItemDLNAImage newMediaItem = new MediaItemDLNAImage(sUri, displayName, displayalbum, displayArtist, displayTime, fileID, containerID, id, rating, mMediaType);
                	
                	Intent videoIntent = new Intent(DLNARenderer.getStaticApplicationContext(), ImagePlayerLite.class);
					videoIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					videoIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
					videoIntent.putExtra("filePath", newMediaItem.getFilePath());
					videoIntent.putExtra("mediaItem", (Parcelable) newMediaItem);
					DLNARenderer.getStaticApplicationContext().startActivity(videoIntent);

                }
                // This is a separate if, not an else-if, but an image item matches neither this
                // branch nor the MusicTrack branch, so at most one branch acts.
                if (item instanceof VideoItem) {
                	VideoItem video = (VideoItem) item;
                	String displayName = video.getTitle();
                	String displayAlbum = "";
                	String displayArtist = video.getCreator();
                	String displayTime = "00:00:00";
                	// When the item has at least one resource, the duration of its first resource
                	// replaces the 00:00:00 default.
                	if (item.getResources().size() > 0) {
                		Res res = item.getResources().get(0);
                		displayTime = res.getDuration();
                	}
                	String fileID = "";
                	String containerID = "";
                	String id = "";
                	int rating = 0;
                	mMediaType = MediaType.VIDEO;

					// drop the query string
					String sUri = uri.toString();
					if (sUri.indexOf('?') != -1) {
						sUri = sUri.substring(0, sUri.indexOf('?'));
					}
					
                	MediaItemDLNAVideo newMediaItem = new MediaItemDLNAVideo(sUri, displayName, displayAlbum, displayArtist, displayTime, fileID, containerID, id, rating, mMediaType);
                	
                	// The item is queued alone on the video playback controller before the Player
                	// activity is launched in LaunchMode.
                	PlaybackManager.PlaybackController playbackController = PlaybackManager.getInstance(DLNARenderer.getStaticApplicationContext()).video();
                    playbackController.enqueueSingle(newMediaItem);
                    Intent videoIntent = new Intent(DLNARenderer.getStaticApplicationContext(), Player.class);
                    videoIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    videoIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);

                    videoIntent.putExtra("filePath", newMediaItem.getFilePath());
					videoIntent.putExtra("fileType", "LaunchMode");
					// The order matters. The running video is stopped and waitUntilListenerGone is
					// called before the new Player starts, and waitUntilListenerPresent is called
					// after, so the launch falls between the old player leaving and the new one
					// registering.
					PlayerActivityController.getInstance().stop();
					PlayerActivityController.getInstance().waitUntilListenerGone();


                    DLNARenderer.getStaticApplicationContext().startActivity(videoIntent);
					PlayerActivityController.getInstance().waitUntilListenerPresent();
                    
                } else if (item instanceof MusicTrack) {
                	// Audio is handled only when the audio interface exists. Otherwise the track
                	// is ignored and mMediaType is left unchanged.
                	if (DLNARenderer.getAudioInterface() != null) {
                    	// mMediaType still holds the previous kind here, so switching from video
                    	// to audio broadcasts the return-to-main-menu action before the track
                    	// starts.
                    	if (mMediaType == MediaType.VIDEO) {
							Intent intent = new Intent("com.selteza.android.return.to.main.menu");
							DLNARenderer.getStaticApplicationContext().sendBroadcast(intent);
                    	}

                    	MusicTrack music = (MusicTrack) item;
                    	String displayName = music.getTitle();
                    	String displayAlbum = music.getAlbum();
                    	String displayArtist = music.getCreator();
                    	String displayTime = "00:00:00";
                    	if (item.getResources().size() > 0) {
                    		Res res = item.getResources().get(0);
                    		displayTime = res.getDuration();
                    	}
                    	String fileID = "";
                    	String containerID = "";
                    	String id = "";
                    	int rating = 0;
                    	mMediaType = MediaType.AUDIO;
                    	
                    	// Unlike the image and video paths, the audio item gets the full URI,
                    	// including any query string.
                    	MediaItemDLNAAudio mediaItem = new MediaItemDLNAAudio(uri.toString(), displayName, displayAlbum, displayArtist, displayTime, fileID, containerID, id, rating, mMediaType, "", 0);
                    	// The running track is stopped before the new one is enqueued and played.
                    	// A RemoteException skips the remaining calls and is only printed.
                    	try {
                        	DLNARenderer.getAudioInterface().stop();
                        	DLNARenderer.getAudioInterface().enqueue(mediaItem, false);
                        	DLNARenderer.getAudioInterface().play();
						} catch (RemoteException e) {
							e.printStackTrace();
						}
                    }
                }
            }
        }
	}

}
