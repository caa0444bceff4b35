/*
 * Stand-in for the Google Play services Cast class com.google.android.gms.cast.MediaInfo and its
 * Builder: what is loaded on the receiver (URL, content type, stream type, metadata, duration in ms).
 * This is a stand-in, not the real library.
 */
package com.google.android.gms.cast;

public class MediaInfo {
    public static final int STREAM_TYPE_NONE = 0;
    public static final int STREAM_TYPE_BUFFERED = 1;
    public static final int STREAM_TYPE_LIVE = 2;

    private final String contentId;
    private int streamType = STREAM_TYPE_NONE;
    private String contentType;
    private MediaMetadata metadata;
    private long streamDuration;

    MediaInfo(String contentId) {
        if (contentId == null) {
            throw new IllegalArgumentException("content ID cannot be null");
        }
        this.contentId = contentId;
    }

    public String getContentId() {
        return contentId;
    }

    public String getContentType() {
        return contentType;
    }

    public long getStreamDuration() {
        return streamDuration;
    }

    public static class Builder {
        private final MediaInfo info;

        public Builder(String contentId) {
            info = new MediaInfo(contentId);
        }

        public Builder setStreamType(int streamType) {
            info.streamType = streamType;
            return this;
        }

        public Builder setContentType(String contentType) {
            info.contentType = contentType;
            return this;
        }

        public Builder setMetadata(MediaMetadata metadata) {
            info.metadata = metadata;
            return this;
        }

        public Builder setStreamDuration(long durationMs) {
            info.streamDuration = durationMs;
            return this;
        }

        /**
         * The Cast library's build also rejects a stream type that was never set, which it keeps
         * at -1 until then; this stub starts it at STREAM_TYPE_NONE and checks only the content
         * type.
         */
        public MediaInfo build() {
            if (info.contentType == null) {
                throw new IllegalArgumentException("content type cannot be null");
            }
            return info;
        }
    }
}
