/*
 * Reads one device-match entry from JSON and exposes it through getters: the identifying fields
 * under the "match" object, plus three string lists of music, video and photo entries to index.
 * Parsing stops at the first JSONException, which is swallowed, so every field not yet read keeps
 * its default.
 */
package com.selteza.android.rmms.device.upnp;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Represents a device match. This class is meant for the simple retrieval of the information
 */
public class DeviceMatch {

    /**
     * Each identity field stays null when its key is absent, or when parsing stopped before
     * reaching it.
     */
    private String manufacturer = null;
    private String manufacturerUri = null;
    private String modelDescription = null;
    private String modelName = null;
    private String modelNumber = null;
    private String modelUri = null;
    /**
     * False unless "match" carries onlyNonSearchable.
     */
    private boolean onlyNonSearchable = false;
    /**
     * The three lists start empty and only the constructor appends to them; a missing array leaves
     * its own list and every list read after it empty.
     */
    private List<String> musicToIndex = new ArrayList<String>();
    private List<String> videosToIndex = new ArrayList<String>();
    private List<String> photosToIndex = new ArrayList<String>();

    /**
     *
     * @param deviceJson this is the json object containing the device match data to be parsed and made available
     */
    DeviceMatch(JSONObject deviceJson)
    {
        try {
            // Required: without a "match" object getJSONObject throws, so every field keeps its
            // default and all three lists stay empty.
            JSONObject match = deviceJson.getJSONObject("match");
            this.manufacturer = match.optString("manufacturer",null);
            this.manufacturerUri = match.optString("manufacturerURI",null);
            this.modelDescription = match.optString("modelDescription",null);
            this.modelName = match.optString("modelName",null);
            this.modelNumber = match.optString("modelNumber",null);
            this.modelUri = match.optString("modelURI",null);
            onlyNonSearchable  = match.optBoolean("onlyNonSearchable",false);

            // Arrays are read in the order music, videos, photos. If "musicToIndex" is missing,
            // videos and photos are not read at all. Example: with music and videos present but
            // "photosToIndex" missing, the first two lists fill and photos stays empty.
            JSONArray musicJsonArray = deviceJson.getJSONArray("musicToIndex");
            for (int i=0; i < musicJsonArray.length(); i++)
            {
                musicToIndex.add(musicJsonArray.getString(i));
            }

            JSONArray videosJsonArray = deviceJson.getJSONArray("videosToIndex");
            for (int i=0; i < videosJsonArray.length(); i++)
            {
                videosToIndex.add(videosJsonArray.getString(i));
            }

            JSONArray photosJsonArray = deviceJson.getJSONArray("photosToIndex");
            for (int i=0; i < photosJsonArray.length(); i++)
            {
                photosToIndex.add(photosJsonArray.getString(i));
            }
        }
        catch(JSONException ex)
        {
        }
    }

    public String getManufacturer()
    {
        return this.manufacturer;
    }

    public String getManufacturerUri()
    {
        return this.manufacturerUri;
    }

    public String getModelDescription()
    {
        return this.modelDescription;
    }

    public String getModelName()
    {
        return this.modelName;
    }

    public String getModelNumber()
    {
        return this.modelNumber;
    }

    public String getModelUri()
    {
        return this.modelUri;
    }

    public boolean isOnlyNonSearchable()
    {
        return this.onlyNonSearchable;
    }

    /**
     * Returns the list object itself, so a caller's changes to it show in this match.
     */
    public List<String> getMusicToIndex()
    {
        return this.musicToIndex;
    }

    public List<String> getVideosToIndex()
    {
        return this.videosToIndex;
    }

    public List<String> getPhotosToIndex()
    {
        return this.photosToIndex;
    }
}
