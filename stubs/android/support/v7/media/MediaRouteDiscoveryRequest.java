/*
 * Stand-in for the mediarouter-v7 class android.support.v7.media.MediaRouteDiscoveryRequest: what the
 * media router asks its providers to look for (a selector, and whether to scan actively). This is a
 * stand-in, not the real library.
 */
package android.support.v7.media;

public final class MediaRouteDiscoveryRequest {
    private final MediaRouteSelector selector;
    private final boolean activeScan;

    public MediaRouteDiscoveryRequest(MediaRouteSelector selector, boolean activeScan) {
        if (selector == null) {
            throw new IllegalArgumentException("selector must not be null");
        }
        this.selector = selector;
        this.activeScan = activeScan;
    }

    public MediaRouteSelector getSelector() {
        return selector;
    }

    public boolean isActiveScan() {
        return activeScan;
    }

    public boolean isValid() {
        return selector.isValid();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof MediaRouteDiscoveryRequest
                && selector.equals(((MediaRouteDiscoveryRequest) o).selector)
                && activeScan == ((MediaRouteDiscoveryRequest) o).activeScan;
    }

    @Override
    public int hashCode() {
        return selector.hashCode() ^ (activeScan ? 1 : 0);
    }

    @Override
    public String toString() {
        return "DiscoveryRequest{ selector=" + selector + ", activeScan=" + activeScan + " }";
    }
}
