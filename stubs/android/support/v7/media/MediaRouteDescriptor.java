/*
 * Stand-in for the mediarouter-v7 class android.support.v7.media.MediaRouteDescriptor and its
 * Builder: what a provider publishes about one route (id, name, description, control filters,
 * playback type, volume, extras). This is a stand-in, not the real library.
 */
package android.support.v7.media;

import android.content.IntentFilter;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Builder fills one private descriptor field by field, and build returns a copy made through the
 * copy constructor. Later builder calls therefore don't change descriptors already built, though
 * each copy shares the same extras bundle. isValid requires a non-empty id and name.
 */
public final class MediaRouteDescriptor {
    private String id;
    private String name;
    private String description;
    private boolean enabled = true;
    private final ArrayList<IntentFilter> controlFilters = new ArrayList<IntentFilter>();
    private int playbackType = MediaRouter.RouteInfo.PLAYBACK_TYPE_REMOTE;
    private int volumeHandling = MediaRouter.RouteInfo.PLAYBACK_VOLUME_FIXED;
    private int volume;
    private int volumeMax;
    private Bundle extras;

    MediaRouteDescriptor() {
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public List<IntentFilter> getControlFilters() {
        return new ArrayList<IntentFilter>(controlFilters);
    }

    public int getPlaybackType() {
        return playbackType;
    }

    public int getVolumeHandling() {
        return volumeHandling;
    }

    public int getVolume() {
        return volume;
    }

    public int getVolumeMax() {
        return volumeMax;
    }

    /** Never null: a route built without extras has an empty bundle. */
    public Bundle getExtras() {
        // Never null in this stub. The library's getExtras returns null when no extras were set.
        return extras == null ? new Bundle() : extras;
    }

    public boolean isValid() {
        return id != null && id.length() != 0 && name != null && name.length() != 0;
    }

    @Override
    public String toString() {
        return "MediaRouteDescriptor{ id=" + id + ", name=" + name + ", description=" + description
                + ", volume=" + volume + "/" + volumeMax + " }";
    }

    public static final class Builder {
        private final MediaRouteDescriptor descriptor = new MediaRouteDescriptor();

        public Builder(String id, String name) {
            descriptor.id = id;
            descriptor.name = name;
        }

        public Builder(MediaRouteDescriptor other) {
            if (other == null) {
                throw new IllegalArgumentException("descriptor must not be null");
            }
            descriptor.id = other.id;
            descriptor.name = other.name;
            descriptor.description = other.description;
            descriptor.enabled = other.enabled;
            descriptor.controlFilters.addAll(other.controlFilters);
            descriptor.playbackType = other.playbackType;
            descriptor.volumeHandling = other.volumeHandling;
            descriptor.volume = other.volume;
            descriptor.volumeMax = other.volumeMax;
            descriptor.extras = other.extras;
        }

        public Builder setId(String id) {
            descriptor.id = id;
            return this;
        }

        public Builder setName(String name) {
            descriptor.name = name;
            return this;
        }

        public Builder setDescription(String description) {
            descriptor.description = description;
            return this;
        }

        public Builder setEnabled(boolean enabled) {
            descriptor.enabled = enabled;
            return this;
        }

        public Builder addControlFilter(IntentFilter filter) {
            if (filter == null) {
                throw new IllegalArgumentException("filter must not be null");
            }
            if (!descriptor.controlFilters.contains(filter)) {
                descriptor.controlFilters.add(filter);
            }
            return this;
        }

        public Builder addControlFilters(Collection<IntentFilter> filters) {
            if (filters == null) {
                throw new IllegalArgumentException("filters must not be null");
            }
            for (IntentFilter filter : filters) {
                addControlFilter(filter);
            }
            return this;
        }

        public Builder setPlaybackType(int playbackType) {
            descriptor.playbackType = playbackType;
            return this;
        }

        public Builder setVolumeHandling(int volumeHandling) {
            descriptor.volumeHandling = volumeHandling;
            return this;
        }

        public Builder setVolume(int volume) {
            descriptor.volume = volume;
            return this;
        }

        public Builder setVolumeMax(int volumeMax) {
            descriptor.volumeMax = volumeMax;
            return this;
        }

        public Builder setExtras(Bundle extras) {
            descriptor.extras = extras;
            return this;
        }

        public MediaRouteDescriptor build() {
            MediaRouteDescriptor copy = new Builder(descriptor).descriptor;
            return copy;
        }
    }
}
