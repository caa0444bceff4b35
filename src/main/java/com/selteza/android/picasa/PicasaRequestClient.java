/*
 * Builds Picasa feed request URLs from the configured feed address, fixed query pairs and the
 * current access token, and returns each response body as a String through HttpHelper.
 * setAccessToken should be called before any request, because the token is read each time a URL is
 * formed.
 */
package com.selteza.android.picasa;

import android.content.Context;
import android.content.res.Resources;
import android.preference.PreferenceManager;

import com.selteza.android.constants.MediaConstants;
import com.selteza.android.mediaplayer.R;

import java.util.ArrayList;
import java.util.Arrays;

public class PicasaRequestClient {
    private Resources res = null;
    /** Feed address: the "picasa_feed_url" setting, else R.string.picasa_feed_url. */
    private String feedUrl = null;
    private String accessToken = "";
    private HttpHelper httpHelper = null;

    public PicasaRequestClient(Context context){
        res = context.getResources();
        feedUrl = PreferenceManager.getDefaultSharedPreferences(context).getString("picasa_feed_url", res.getString(R.string.picasa_feed_url));
        httpHelper = new HttpHelper();
    }
    /**
     * Keys and values are paired by index, so values needs at least as many entries as keys. With
     * base F, keys [a], values [1] and token T the result is F?a=1&access_token=T; with either
     * list null it is F?access_token=T.
     */
    private String formRequestURL(String baseURL, ArrayList<String> keys, ArrayList<String> values){

        String url = baseURL + "?";
        if(keys!=null && values != null){
            for(int i = 0; i < keys.size(); i++){
                url = url.concat(keys.get(i) + "=" + values.get(i) + "&");
            }
        }
        return url.concat("access_token=" + accessToken);
    }

    public String requestAlbumList(){

        String url = PicasaRequestClient.this.formRequestURL(feedUrl,
                new ArrayList<String>(Arrays.asList(MediaConstants.ALBUM_KEYS)),
                new ArrayList<String>(Arrays.asList(MediaConstants.ALBUM_VALUES)));

        return httpHelper.StreamToString(httpHelper.Request(url, null));
    }

    public String requestPhotoList(String albumID){
        ArrayList<String> keys   = new ArrayList<String>(Arrays.asList(MediaConstants.PHOTO_KEYS));
        ArrayList<String> values = new ArrayList<String>(Arrays.asList(MediaConstants.PHOTO_VALUES));
        String url = PicasaRequestClient.this.formRequestURL(feedUrl + "/albumid/" + albumID, keys, values);

        return httpHelper.StreamToString(httpHelper.Request(url, null));
    }

    public String requestPhotoListRange(String albumID, int startIndex, int numOfPhotos){
        // Copied into ArrayLists so extra pairs can be appended, because lists from Arrays.asList
        // are fixed-size.
        ArrayList<String> keys   = new ArrayList<String>(Arrays.asList(MediaConstants.PHOTO_KEYS));
        ArrayList<String> values = new ArrayList<String>(Arrays.asList(MediaConstants.PHOTO_VALUES));

        // For startIndex 21 and numOfPhotos 20 the URL gains start-index=21&max-results=20& just
        // before the access token.
        keys.add("start-index");
        values.add(Integer.toString(startIndex));
        keys.add("max-results");
        values.add(Integer.toString(numOfPhotos));

        String url = PicasaRequestClient.this.formRequestURL(feedUrl + "/albumid/" + albumID, keys, values);

        return httpHelper.StreamToString(httpHelper.Request(url, null));
    }


    public void setAccessToken(String accessToken){
        this.accessToken = accessToken;
    }

}
