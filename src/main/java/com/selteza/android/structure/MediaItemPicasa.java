/*
 * Shared behaviour of Picasa items: file paths are stored without any server host or port, and the
 * id string given to setIdString is what notifyListeners returns. There is no container id (null),
 * the source index is -1, and the hash comes from the file path only. Subclasses supply the
 * metadata fields and media type.
 */
package com.selteza.android.structure;

import com.selteza.android.dlnaserver.HexDigest;
import com.selteza.android.constants.MediaConstants.SourceType;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;

/**
 * Common base-class for all Picasa MediaItems.
 */
public abstract class MediaItemPicasa extends MediaItem {
    private int rating4 = -1;
    private String artist = null;
    private String duration = null;
    private String idString = null;
    @Override
    public void setFilePathWithHost(String path, String hostname, int port)
    {
        // Do not install the server host if not needed.
        setFilePath(path);
    }
    public void setIdString(String newIdString)
    {
        idString=newIdString;
    }
    @Override
    public String notifyListeners() {
        return idString;
    }

    @Override
    public String getContainerId() {
        return null;
    }

    @Override
    public int getSourceIndex()
    {
        return -1;
    }

    @Override
    public SourceType getProvider() {
        return SourceType.PICASA;
    }

    @Override
    public String getHash() throws UnsupportedEncodingException, NoSuchAlgorithmException {
        // Same file path gives the same hash.
        return HexDigest.sha1Hex(getFilePath());
    }
}
