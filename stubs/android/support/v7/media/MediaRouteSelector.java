/*
 * Stand-in for the mediarouter-v7 class android.support.v7.media.MediaRouteSelector and its Builder:
 * a set of control categories; a route matches when one of its control filters has one of them.
 * This is a stand-in, not the real library.
 */
package android.support.v7.media;

import android.content.IntentFilter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * Keeps the categories in a plain list with no Bundle form, unlike the library's class, which also
 * offers asBundle and fromBundle.
 */
public final class MediaRouteSelector {
    public static final MediaRouteSelector EMPTY = new MediaRouteSelector(new ArrayList<String>());

    private final List<String> controlCategories;

    MediaRouteSelector(List<String> controlCategories) {
        this.controlCategories = Collections.unmodifiableList(new ArrayList<String>(controlCategories));
    }

    public List<String> getControlCategories() {
        return controlCategories;
    }

    public boolean hasControlCategory(String category) {
        return category != null && controlCategories.contains(category);
    }

    public boolean matchControlFilters(List<IntentFilter> filters) {
        if (filters == null) {
            return false;
        }
        for (IntentFilter filter : filters) {
            if (filter == null) {
                continue;
            }
            for (String category : controlCategories) {
                if (filter.hasCategory(category)) {
                    return true;
                }
            }
        }
        return false;
    }

    public boolean contains(MediaRouteSelector selector) {
        return selector != null && controlCategories.containsAll(selector.controlCategories);
    }

    public boolean isEmpty() {
        return controlCategories.isEmpty();
    }

    public boolean isValid() {
        return !controlCategories.contains(null);
    }

    /**
     * Ignores the order of the categories, so two selectors with the same categories in a
     * different order are equal here; the library compares the category lists in order.
     */
    @Override
    public boolean equals(Object o) {
        return o instanceof MediaRouteSelector
                && controlCategories.size() == ((MediaRouteSelector) o).controlCategories.size()
                && controlCategories.containsAll(((MediaRouteSelector) o).controlCategories);
    }

    @Override
    public int hashCode() {
        int hash = 0;
        for (String category : controlCategories) {
            hash += category == null ? 0 : category.hashCode();
        }
        return hash;
    }

    @Override
    public String toString() {
        return "MediaRouteSelector{ controlCategories=" + controlCategories + " }";
    }

    public static final class Builder {
        private final ArrayList<String> categories = new ArrayList<String>();

        public Builder() {
        }

        public Builder(MediaRouteSelector selector) {
            if (selector == null) {
                throw new IllegalArgumentException("selector must not be null");
            }
            addControlCategories(selector.getControlCategories());
        }

        public Builder addControlCategory(String category) {
            if (category == null) {
                throw new IllegalArgumentException("category must not be null");
            }
            if (!categories.contains(category)) {
                categories.add(category);
            }
            return this;
        }

        public Builder addControlCategories(Collection<String> newCategories) {
            if (newCategories == null) {
                throw new IllegalArgumentException("categories must not be null");
            }
            for (String category : newCategories) {
                addControlCategory(category);
            }
            return this;
        }

        public Builder addSelector(MediaRouteSelector selector) {
            if (selector == null) {
                throw new IllegalArgumentException("selector must not be null");
            }
            return addControlCategories(selector.getControlCategories());
        }

        public MediaRouteSelector build() {
            return categories.isEmpty() ? EMPTY : new MediaRouteSelector(categories);
        }
    }
}
