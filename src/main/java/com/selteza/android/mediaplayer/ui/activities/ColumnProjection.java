package com.selteza.android.mediaplayer.ui.activities;

import com.selteza.android.constants.MediaConstants.MediaType;

/**
 * Helper class provide injected column projections for a {@link MediaType}.
 */
public final class ColumnProjection {
    /** The columns to be injected. */
    private String[] columns;

    /**
     * Returns the {@link MediaType} for a given index.
     *
     * @param index The index to be converted to a {@link MediaType}.
     * @return The {@link MediaType}.
     */
    public MediaType mediaTypeAt(final int index) {
        // Index 0 maps to AUDIO, 1 to VIDEO and 2 to PICTURE. Any other index, including a
        // negative one, returns null, so callers must check for it.
        MediaType result = null;
        switch (index) {
        case 0:
            result = MediaType.AUDIO;
            break;
        case 1:
            result = MediaType.VIDEO;
            break;
        case 2:
            result = MediaType.PICTURE;
            break;
        default:
            break;
        }
        return result;
    }

    /**
     * @param cols set the columns list.
     */
    public void setColumns(final String[] cols) {
        this.columns = cols;
    }

    /**
     * @return the columns list.
     */
    public String[] getColumns() {
        return columns;
    }
}
