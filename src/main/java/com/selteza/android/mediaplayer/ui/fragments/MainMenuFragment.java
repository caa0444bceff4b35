/*
 * Shows a grid of the media objects under a root item and lets the user open one in a
 * BrowserFragment, or open the sources list in a SourcesFragment. Either choice replaces the
 * main_middle container and pushes a named back-stack entry. The controller and root are set only
 * by newInstance and are not put in an arguments bundle, so a fragment the system rebuilds through
 * the default constructor has a null controller and the mController guards skip most of the setup.
 * onCreate builds the adapter and onResume binds it, reports the wait state and pushes the root to
 * the controller. onPause drops the click listener and onDestroy unregisters the adapter's
 * receiver.
 */
package com.selteza.android.mediaplayer.ui.fragments;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.Toast;

import com.selteza.android.analytics.AnalyticsTracker;
import com.selteza.android.mediaplayer.MediaObjectEnhancedAdapter;
import com.selteza.android.mediaplayer.R;
import com.selteza.android.mediaplayer.interfaces.IBrowsingController;
import com.selteza.android.mediaplayer.interfaces.IMediaContainer;
import com.selteza.android.mediaplayer.interfaces.OnWaitingListener;
import com.selteza.android.mediaplayer.listeners.MediaContainerPopulationStatusListener;
import com.selteza.android.mediaplayer.ui.controls.SafeActionBar;
import com.selteza.android.structure.MediaObject;
import com.selteza.android.structure.MediaSource;

public class MainMenuFragment extends Fragment {

    private GridView mGridView = null;
    /**
     * Host-side controller that receives the selected item, flow path and media type and owns the
     * focus targets outside this fragment.
     */
    private IBrowsingController mController = null;
    private MediaObject mRoot = null;

    /**
     * Created only when a controller is present; its gridAdapter feeds the grid and get(position)
     * maps a clicked cell back to a MediaObject.
     */
    private MediaObjectEnhancedAdapter mBrowserAdapter = null;

    /**
     * The fields are assigned directly on the new instance, so callers must create the fragment
     * through this method for browsing to work.
     */
    public static MainMenuFragment newInstance(IBrowsingController controller, MediaObject root) {
        MainMenuFragment mainMenuFragment = new MainMenuFragment();
        mainMenuFragment.mController = controller;
        mainMenuFragment.mRoot = root;
        return mainMenuFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Context c = getActivity().getApplicationContext();
        if (mController != null) {
            // Built with the application context, which onDestroy also passes when unregistering,
            // so the same context is used on both sides.
            mBrowserAdapter = new MediaObjectEnhancedAdapter(c, mRoot, null, false, mController.getAudioInterface(), true);
        }

        // Runs on every creation, even when there is no controller.
        AnalyticsTracker.trackActivityStart(getActivity().getApplicationContext(), "/MainMenu");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View v = inflater.inflate(R.layout.fragment_main_menu, container, false);
        mGridView = (GridView) v.findViewById(R.id.main_grid);

        Button sourcesButton = (Button) v.findViewById(R.id.my_sources_button);
        sourcesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentManager fm = getActivity().getSupportFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();
                SourcesFragment sources = SourcesFragment.newInstance(mController);
                // replace plus addToBackStack lets Back return to this menu, and the "My Sources"
                // name becomes the breadcrumb label.
                ft.replace(R.id.main_middle, sources);
                ft.addToBackStack("My Sources");
                ft.setBreadCrumbShortTitle("My Sources");
                ft.setBreadCrumbTitle("My Sources");
                ft.commit();
            }
        });

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mController != null) {
            try {
                // If the root is not an IMediaContainer, or the host activity does not implement
                // OnWaitingListener, the cast throws into the catch and the wait state is not
                // reported.
                boolean completed = ((IMediaContainer)mRoot).isSourceCompleted();
                if (completed) {
                    ((OnWaitingListener) getActivity()).onWaitCompleted();
                } else {
                    ((OnWaitingListener) getActivity()).onWaitStarted();
                }
            } catch (ClassCastException cce) {
            }
            if (mGridView != null) {
                // The item click listener is set again on each resume because onPause clears it.
                mGridView.setAdapter(mBrowserAdapter.gridAdapter);

                mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                        selectBrowsingItem(position);
                    }
                });
                // Gives the grid D-pad focus on each return to this screen.
                mGridView.requestFocus();
            }

            // The root is reported before the focus flow is rewired, so the controller's status
            // and breadcrumb state match this level.
            mController.setSelectedItem(mRoot);
            mController.onFlowPathChanged(mRoot.getFlowPath());
            mController.onMediaTypeChanged(mRoot.getMediaType());
            refreshFocusFlow();

            // Asks the host to rebuild its options menu for the new selection.
            SafeActionBar.invalidateOptionsMenu(getActivity());
        }
    }

    /**
     * Sets D-pad neighbours between this fragment's views and the controller's buttons, with two
     * layouts chosen by status bar visibility. With the bar shown, right from the sources button
     * goes to the now-playing icon; with it hidden, right goes to the breadcrumb main button,
     * which points left back to the sources button. It reads getView() and mGridView, so it must
     * run after onCreateView, as onResume guarantees.
     */
    private void refreshFocusFlow() {
        if (mController.getStatusBarVisible()) {
            mController.optionsButtonSetNextFocusRightId(R.id.main_grid);
            mController.breadcrumbMainButtonSetNextFocusLeftId(R.id.np_next);
            mController.nowPlayingIconSetNextFocusLeftId(R.id.my_sources_button);
            mController.nowPlayingNextSetNextFocusRightId(R.id.breadcrumb_main_button);

            View mySourcesButton = getView().findViewById(R.id.my_sources_button);
            if (mySourcesButton != null) {
                mySourcesButton.setNextFocusRightId(R.id.now_playing_icon);
            }
            mGridView.setNextFocusLeftId(R.id.options_button);
        } else {
            View mySourcesButton = getView().findViewById(R.id.my_sources_button);
            if (mySourcesButton != null) {
                mySourcesButton.setNextFocusRightId(R.id.breadcrumb_main_button);
                mySourcesButton.setNextFocusLeftId(R.id.main_grid);
            }

            mGridView.setNextFocusLeftId(R.id.options_button);
            mController.optionsButtonSetNextFocusRightId(R.id.main_grid);
            mController.breadcrumbMainButtonSetNextFocusLeftId(R.id.my_sources_button);
        }
    }

    @Override
    public void onDestroy() {
            super.onDestroy();
            // Only an adapter created in onCreate has a receiver to unregister.
            if (mBrowserAdapter != null) {
                mBrowserAdapter.unRegisterReceiver(getActivity().getApplicationContext());
            }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mGridView != null) {
            mGridView.setOnItemClickListener(null);
        }
    }

    public void selectBrowsingItem(int itemPosition) {
        MediaObject item = mBrowserAdapter.get(itemPosition);
        browseForward(item);
    }

    private void browseForward(MediaObject item) {
         // A disabled item is still opened when it is a MediaSource; any other disabled item only
         // shows a short toast.
         if(item.isEnabled() || item instanceof MediaSource) {
            // add browsing listener (in case of callbacks if scan/browsing not completed)
            try {
                // The listener lets a container that is still being scanned report wait start and
                // end to the host activity; items that are not containers skip this through the
                // catch.
                MediaContainerPopulationStatusListener listener = new MediaContainerPopulationStatusListener();
                listener.setOnWaitingListener((OnWaitingListener)getActivity());
                ((IMediaContainer)item).setMediaContainerPopulationStatusListener(listener);
            } catch (ClassCastException cce) {}

            FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            BrowserFragment browser = BrowserFragment.newInstance(mController, item);
            fragmentTransaction.replace(R.id.main_middle, browser);
            // The display name is used as the back-stack name and both breadcrumb titles, so
            // back-stack indexes line up with the breadcrumbs browseBackward is given.
            fragmentTransaction.addToBackStack(item.getDisplayName());
            fragmentTransaction.setBreadCrumbShortTitle(item.getDisplayName());
            fragmentTransaction.setBreadCrumbTitle(item.getDisplayName());
            fragmentTransaction.commit();
        } else {
            Context context = getActivity().getApplicationContext();
            CharSequence text = "No content found.";
            int duration = Toast.LENGTH_SHORT;

            Toast toast = Toast.makeText(context, text, duration);
            toast.show();
        }
    }

    /**
     * Pops to the back-stack entry at position, counted from the bottom; a negative position
     * counts from the top. With 3 entries, -1 becomes 2 and pops only the top entry, 1 pops
     * entries 1 and 2, and 0 pops all of them back to this menu. -4 becomes -1 and returns, and a
     * position equal to the count means the current level, so nothing is popped.
     */
    public void browseBackward(int position) {
        FragmentManager fragMan = getActivity().getSupportFragmentManager();

        if(position < 0){
            position += fragMan.getBackStackEntryCount();
            if(position < 0) {
                return;
            }
        }

        if(position != fragMan.getBackStackEntryCount()){
            int EntryId = fragMan.getBackStackEntryAt(position).getId();
            fragMan.popBackStack(EntryId, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
}
