/*
 * Base for USB media items. It keeps a string identifier that subclass cursor constructors set,
 * reports no container and a source index of -1, and hashes the item's file path into a digest
 * string.
 */
package com.selteza.android.structure;

import com.selteza.android.dlnaserver.HexDigest;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;

public abstract class MediaItemUSB extends MediaItem {

    private int albumId = -1;
    private String comment = null;
    private String lyrics = null;
    private String identifier = null;


    @Override
    public void setFilePathWithHost(String path, String host, int port) {
        setFilePath(path);
    }

    public void setIdentifier(String key) {
        this.identifier = key;
    }

    /**
     * Returns the identifier last passed to setIdentifier, or null if none was set.
     */
    @Override
    public String notifyListeners() {
        return this.identifier;
    }

    @Override
    public String getContainerId() {
        return null;
    }

    @Override
    public int getSourceIndex() {
        return -1;
    }

    /**
     * Hashes the canonical form of the file path, so paths such as /a/./b and /a/b give the same
     * digest. A null file path makes the File constructor throw NullPointerException before any
     * hashing.
     */
    @Override
    public String getHash() throws UnsupportedEncodingException, NoSuchAlgorithmException {
        String canonical;
        try {
            canonical = new File(this.getFilePath()).getCanonicalPath();
        } catch (IOException ioe) {
            // When canonical resolution fails with IOException, the raw path is hashed instead.
            // The same file reached by two spellings may then give different digests.
            ioe.printStackTrace();
            // Fall back to the raw path if it cannot be resolved
            canonical = this.getFilePath();
        }
        return HexDigest.sha1Hex(canonical);
    }


}
