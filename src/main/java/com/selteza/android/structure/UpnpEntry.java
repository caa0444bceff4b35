/*
 * Represents one UPnP browse node: either a whole media server, built from a device and titled
 * with its friendly name, or a directory object on that server, built from a DIDL object. attach
 * asks UpnpMediaBrowser to fill the sub-item list, with this object as the callback. It uses a
 * genre-artist-album search for that flow path and a typed child browse otherwise. showError then
 * runs the listener and marks the entry ready.
 */
package com.selteza.android.structure;

import android.content.Context;

import com.selteza.android.browse.UpnpMediaBrowser;
import com.selteza.android.constants.MediaConstants;
import com.selteza.android.rmms.device.DeviceManager;

import org.fourthline.cling.android.AndroidUpnpService;
import org.jupnp.model.meta.Device;
import org.jupnp.support.model.DIDLObject;

/**
 * Entry backed by a UPnP device or by one of the DIDL objects in its directory.
 */
public class UpnpEntry extends DeviceSource {

    private String path = null;
    private String label = null;
    /**
     * These fields are transient, so Java serialization skips them and they are null in a
     * deserialized copy.
     */
    private transient Device device=null;
    private transient DIDLObject object=null;
    private MediaConstants.MediaType source=null;

    /**
     * object stays null in this case, so getTitle falls back to the friendly name stored here.
     */
    public UpnpEntry(Device device,MediaConstants.MediaType source,MediaConstants.ItemKind kind) {

        this.setTitle(device.getDetails().getFriendlyName());
        this.device = device;
        this.source = source;
        this.setCallback(kind);
    }

    public UpnpEntry(DIDLObject o, Device device) {
        this(o,device,null);
    }

    /**
     * A null object is accepted, and the title is then left unset.
     */
    public UpnpEntry(DIDLObject o, Device device,MediaConstants.MediaType source) {
        super();
        this.object = o;

        if (o != null) {
            this.setTitle(o.getTitle());
        }

        this.device = device;
        this.source = source;
    }

    public UpnpEntry(DIDLObject o, Device device,MediaConstants.MediaType source,MediaConstants.ItemKind kind) {
        this(o, device, source);
        this.setCallback(kind);
    }

    public DIDLObject getObject(){
        return object;
    }

    @Override
    public boolean isReady() {
        return ready;
    }

    /**
     * Ignored, like setPath below; getPath always returns null.
     */
    @Override
    public void setUrl(String url) {

    }

    @Override
    public void setPath(String parentId) {

    }

    @Override
    public void setId(String id) {
        this.path = id;
    }

    @Override
    public String getPath() {
        return null;
    }

    @Override
    public MediaConstants.SourceType getProvider(){
        return MediaConstants.SourceType.DLNA;
    }

    @Override
    public Device getDevice(){
        return device;
    }

    @Override
    public void release() {
        ready = true;
    }

    /**
     * Any single call runs the listener and sets ready, since there is no pending-key count here.
     * uuid and stateId are not read.
     */
    @Override
    public void showError(String uuid, int stateId) {
        if (listener != null) {
            listener.execute();
        }
        ready = true;
    }

    @Override
    public String notifyListeners() {
        return path;
    }

    @Override
    public  void attach(Context ctx){

        AndroidUpnpService upnpService= DeviceManager.getInstance(false).getUpnpService();

        if(this.getFlowPath()==MediaConstants.BrowseRoot.ROOT_MUSIC_ALL_GENRES_GENRE_ARTIST_ALBUM){
            UpnpMediaBrowser dlnaAlbumsBrowser= new UpnpMediaBrowser(ctx);
            dlnaAlbumsBrowser.searchGenreArtistAlbum(upnpService, getDevice(), getSubItems(), 0L, this);

        }
        else{
            UpnpMediaBrowser dlnaMusicBrowser= new UpnpMediaBrowser(ctx);
            // Passes getObject(), which is null for an entry built from a device alone, together
            // with the media type given at construction.
            dlnaMusicBrowser.browseChildrenByType(upnpService, this.getObject(), this.getSubItems(), 0L, this.getDevice(),this,source);
        }
    }

    /**
     * Prefers the DIDL object's current title over the title stored at construction.
     */
    @Override
    public String getTitle() {
        if (object != null) {
            return object.getTitle();
        }
        else {
            return super.getTitle();
        }
    }
}
