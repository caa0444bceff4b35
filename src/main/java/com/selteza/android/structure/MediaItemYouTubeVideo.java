/*
 * A video item from an online video service, built from a JSON object and written back out by
 * toJson or into a Parcel. The constructor reads each optional key and maps JSON null to a null
 * field, with "ratings" becoming the index value or 0. toJson writes the same keys, using
 * JSONObject.NULL for missing values, plus the device and media type ordinals. The media type is
 * fixed to VIDEO and the provider to YOUTUBE whatever the input; setArtist ignores its argument,
 * so the artist comes only from the JSON.
 */
package com.selteza.android.structure;

import android.os.Parcel;

import com.selteza.android.constants.MediaConstants.MediaType;
import com.selteza.android.constants.MediaConstants.SourceType;
import com.selteza.android.dlnaserver.HexDigest;
import com.selteza.android.logging.Logger;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;

import org.json.JSONException;
import org.json.JSONObject;

public class MediaItemYouTubeVideo extends MediaItem {
	@Override
	public String getDisplayPath(boolean allowCache) {
		return null;
	}

	private String ratingsKey = "YOUTUBE_RATINGS";
	
	@Override
	public String getAlbum() {
		return album;
	}

	@Override
	public void setAlbum(String name) {
		this.album = name;
	}

	/**
	 * The host and port are ignored; the path is stored exactly as given.
	 */
	@Override
	public void setFilePathWithHost(String filepath, String localhostip, int port) {
		
		this.setFilePath(filepath);
	}

	@Override
	public void setArtist(String artist) {
	}

	@Override
	public void setDuration(String duration) {
		this.duration = duration;
	}
	
	/**
	 * In org.json, isNull is also true for an absent key, so missing keys behave like explicit
	 * nulls. A value of the wrong type, such as a non-numeric "ratings", throws; the error is
	 * logged and fields not yet read keep their defaults. The field initializers below run before
	 * this body, so they do not overwrite what it assigns.
	 */
	public MediaItemYouTubeVideo(JSONObject jsonObject){
		this.setMediaType(MediaType.VIDEO);
		try
		{		
			if(jsonObject.isNull("displayname")){
				setTitle(null);
			}
			else{
				setTitle(jsonObject.getString("displayname"));
			}
			
			if (jsonObject.isNull("album")){
				album = null;
			} else {
				album = jsonObject.getString("album");
			}
			
			if(jsonObject.isNull("artist")){
				artist = null;
			}
			else{
				artist = jsonObject.getString("artist");
			}				
			
			if (jsonObject.isNull("duration")){
				duration = null;
			} else{
				duration = jsonObject.getString("duration");
			}
			 

			if(jsonObject.isNull("filepath")){
				setFilePath(null);
			}
			else{
				setFilePath(jsonObject.getString("filepath"));
			}
			
			if(jsonObject.isNull("thumbnail")){
				setThumbnailPath(null);
			}
			else{
				setThumbnailPath(jsonObject.getString("thumbnail"));
			}
			
			if(jsonObject.isNull("ratings")){
				setIndexValue(0);
			}
			else{
				setIndexValue(jsonObject.getInt("ratings"));
			}
		}
		catch(JSONException e){
			Logger.logError("JSON Execption + ",e);
		}
	}

	@Override
	public boolean isBrowsable() {
		return false;
	}

	/**
	 * These fields are package-private and start null; only the constructor and the setters assign
	 * them.
	 */
	String duration = null;
	String album = null;
	String artist = null;
	String reserved = null;

	@Override
	public String getArtist() {
		return artist;
	}

	@Override
	public String getDuration() {
		return duration;
	}

	@Override
	public String notifyListeners() {
		return "";
	}

	@Override
	public String getContainerId() {
		return "";
	}
	

	@Override
	public MediaType getMediaType() {
		return MediaType.VIDEO;
	}
	
	@Override
	public int getSourceIndex() {
		return 0;
	}

	@Override
	public JSONObject toJson() throws JSONException{
		JSONObject jsonObject = new JSONObject();
		
		// Both type fields are written as enum ordinals, so their meaning depends on the
		// declaration order of SourceType and MediaType.
		jsonObject.put("devicetype", this.getProvider().ordinal());
		
		jsonObject.put("mediatype", this.getMediaType().ordinal());

		if(this.getTitle() == null){
			jsonObject.put("displayname", JSONObject.NULL);
		}
		else{
			jsonObject.put("displayname", this.getTitle());
		}
		
		if(this.getArtist() == null){
			jsonObject.put("artist", JSONObject.NULL);
		}
		else{
			jsonObject.put("artist", this.getArtist());
			
		}		
		if(this.getAlbum() == null){
			jsonObject.put("album", JSONObject.NULL);
		}
		else{
			jsonObject.put("album", this.getAlbum());
			
		}		
		if(this.getDuration() == null){
			jsonObject.put("duration", JSONObject.NULL);
		}
		else{
			jsonObject.put("duration", this.getDuration());
			
		}		
		if(this.getFilePath() == null){
			jsonObject.put("filepath", JSONObject.NULL);
		}
		else{
			jsonObject.put("filepath", this.getFilePath());
			
		}		
		if(this.getThumbnail() == null){
			jsonObject.put("thumbnail", JSONObject.NULL);
		}
		else{
			jsonObject.put("thumbnail", this.getThumbnail());	
		}
		// In this class notifyListeners and getContainerId return "", so these keys get empty strings,
		// not NULL.
		if(this.notifyListeners() == null){
			jsonObject.put("idstring", JSONObject.NULL);
		}
		else{
			jsonObject.put("idstring", this.notifyListeners());				
		}			
		if(this.getContainerId() == null){
			jsonObject.put("containerid", JSONObject.NULL);
		}
		else{
			jsonObject.put("containerid", this.getContainerId());
		}
		// A non-positive index is written as NULL, which the constructor reads back as 0; for
		// example, an index of -3 round-trips as 0.
		if(this.getIndex() <= 0){
			jsonObject.put("ratings", JSONObject.NULL);
		}
		else{
			jsonObject.put("ratings", this.getIndex());				
		}
		
		
		return jsonObject;
	}

	@Override
	public SourceType getProvider() {
		return SourceType.YOUTUBE;
	}
	

	@Override
	public String getHash() throws UnsupportedEncodingException, NoSuchAlgorithmException {
		// The identity hash comes only from the file path, so two items with the same path hash
		// alike.
		return HexDigest.sha1Hex(getFilePath());
	}
	
	
	@Override
	public void writeToParcel(Parcel out, int flags) {
		// Writes two ints and then eleven strings in a fixed order, with numbers turned into
		// strings; anything reading this parcel must take the arrays in the same order and with
		// the same sizes.
		int[] intArray = 
		{
				getProvider().ordinal(), getMediaType().ordinal()
				};
		out.writeIntArray(intArray);
		String[] stringArray = 
		{
				getTitle(), getAlbum(), getArtist(), getDuration(), getFilePath(), 
				getThumbnail(),  notifyListeners(), getContainerId(), 
				""+getSourceIndex(), getParcelUuid().toString(), ""+getIndex()
		};
		
		out.writeStringArray(stringArray);
	}

}
