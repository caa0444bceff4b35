package com.selteza.android.rmms.device;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;

/**
 * A device with a display name and an identifier.
 */
public interface Identifiable {

    String getDisplayName();

    /**
     * Callers must handle both checked exceptions.
     */
    String getHashedIdentifier() throws UnsupportedEncodingException, NoSuchAlgorithmException;

}
