/*
 * Base for tab adapters that map a tab position to a title, a browse root category and a browser
 * fragment. Subclasses fill tabTitles and supply a position-to-category map, and the count, title,
 * category and reverse lookups here read only those two. Each create method builds a device source
 * for a media type, item kind and root category, then wraps it in a BrowserFragment at that
 * source's folder depth.
 */
package com.selteza.android.mediaplayer.ui.tabs;

import android.support.v4.app.Fragment;

import com.selteza.android.constants.MediaConstants.BrowseRoot;
import com.selteza.android.constants.MediaConstants.ItemKind;
import com.selteza.android.constants.MediaConstants.MediaType;
import com.selteza.android.mediaplayer.ui.fragments.BrowserFragment;
import com.selteza.android.structure.ContentSource;
import com.selteza.android.structure.DeviceSource;
import com.selteza.android.structure.MyRatings;
import com.selteza.android.structure.RootBrowser;
import com.selteza.android.structure.UrlSource;

import java.util.Map;

abstract public class BrowserTabAdapter implements TabSource {

    /**
     * Must be set by the subclass constructor before use; getCount and getTitle index it directly,
     * so a null or short array throws.
     */
    protected String[] tabTitles = null;
    /**
     * Keys are tab positions; getCategory and indexOf read only this map.
     */
    abstract protected Map<Integer, BrowseRoot> getCategoryMap();

    /**
     * Builds a URL-backed source for one item kind under the given root and marks it ready, so the
     * fragment can use it at once.
     */
    private DeviceSource newUrlSource(MediaType type, BrowseRoot root, ItemKind kind ) {
        DeviceSource source = new UrlSource();
        source.setMediaType(type);
        source.setCallback(kind);
        source.setFlowPath(root);
        source.setReady(true);
        return source;
    }

    /**
     * Same as newUrlSource but with a RootBrowser, whose constructor takes the media type and the
     * kind.
     */
    private DeviceSource newRootBrowser( MediaType type, BrowseRoot root, ItemKind kind ) {
        DeviceSource source = new RootBrowser(type, kind);
        source.setFlowPath(root);
        source.setReady(true);
        return source;
    }

    @Override
    public int getCount() {
        return tabTitles.length;
    }

    @Override
    public String getTitle(int position) {
        return tabTitles[position];
    }

    @Override
    public BrowseRoot getCategory(int position) {
        // Returns null for a position that has no key in the map.
        return getCategoryMap().get(position);
    }

    /**
     * Reverse of getCategory, done by a linear scan of the map. Returns the first key whose
     * category equals root, or null when root is null or not present.
     */
    @Override
    public Integer indexOf( BrowseRoot root ) {
        if( root != null ) {
            for (Integer key : getCategoryMap().keySet() ) {
                if( root.equals(getCategoryMap().get(key))) {
                    return key;
                }
            }
        }
        return null;
    }

    /**
     * The create methods differ only in the item kind and source class they choose; the root
     * always becomes the source's flow path.
     */
    public Fragment createAllFragment(MediaType source, BrowseRoot root) {

        DeviceSource fragmentSource = newUrlSource(source, root, ItemKind.ALL);
        return BrowserFragment.newInstance(fragmentSource, fragmentSource.getFolderDepthLevel());
    }

    public Fragment createAlbumFragment(MediaType source, BrowseRoot root) {

        DeviceSource fragmentSource = newUrlSource(source, root, ItemKind.ALBUM);
        return BrowserFragment.newInstance(fragmentSource, fragmentSource.getFolderDepthLevel());
    }

    public Fragment createArtistFragment(MediaType source, BrowseRoot root) {

        DeviceSource fragmentSource = newUrlSource(source, root, ItemKind.ARTIST);
        return BrowserFragment.newInstance(fragmentSource, fragmentSource.getFolderDepthLevel());
    }

    public Fragment createGenreFragment(MediaType source, BrowseRoot root) {

        DeviceSource fragmentSource = newUrlSource(source, root, ItemKind.GENRE);
        return BrowserFragment.newInstance(fragmentSource, fragmentSource.getFolderDepthLevel());
    }

    public Fragment createDirectoryFragment(MediaType source, BrowseRoot root) {

        DeviceSource fragmentSource = newRootBrowser(source, root, ItemKind.DIRECTORY);
        return BrowserFragment.newInstance(fragmentSource, fragmentSource.getFolderDepthLevel());
    }

    public Fragment createRatingsFragment(MediaType source, BrowseRoot root) {

        // Built without a helper: only the flow path is set here, on top of whatever the MyRatings
        // constructor sets, and the kind is DIRECTORY.
        DeviceSource fragmentSource = new MyRatings(source, ItemKind.DIRECTORY);
        fragmentSource.setFlowPath(root);
        return BrowserFragment.newInstance(fragmentSource, fragmentSource.getFolderDepthLevel());
    }

    public Fragment createFolderFragment(MediaType source, BrowseRoot root) {

        DeviceSource fragmentSource = newRootBrowser(source, root, ItemKind.FOLDER);
        return BrowserFragment.newInstance(fragmentSource, fragmentSource.getFolderDepthLevel());
    }

    public Fragment createDateFragment(MediaType source, BrowseRoot root) {

        DeviceSource fragmentSource = newUrlSource(source, root, ItemKind.DATE);
        return BrowserFragment.newInstance(fragmentSource, fragmentSource.getFolderDepthLevel());
    }

    /**
     * Not driven by a category: builds a video content source for the given URL, server and port
     * under the video tutorial root.
     */
    public Fragment createTutorialFragment(String url, String server, int port) {
        DeviceSource fragmentSource = new ContentSource(url,
                server, port, MediaType.VIDEO);
        fragmentSource.setFlowPath(BrowseRoot.ROOT_VIDEO_TUTORIAL);

        return BrowserFragment.newInstance(fragmentSource, fragmentSource.getFolderDepthLevel());
    }

}
