/*
 * Shows the fragment back stack as breadcrumbs. Each time the stack changes it rebuilds the
 * BreadcrumbView and, while shouldUseActionbar holds, the action-bar tabs. Clicking a breadcrumb
 * or selecting a tab keeps the stack up to and including that breadcrumb's entry. It sends
 * refresh, done and options presses to its MainActivity host, observes the host to show or hide
 * the done button in collection edit mode, and drives the refresh spinner through a Handler. The
 * back-stack listener is added in onResume and removed in onPause; a host that is not a
 * MainActivity causes a ClassCastException.
 */
package com.selteza.android.mediaplayer.ui.fragments;

import android.app.ActionBar;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ViewSwitcher;

import com.selteza.android.analytics.AnalyticsTracker;
import com.selteza.android.constants.Constants;
import com.selteza.android.mediaplayer.BreadcrumbItem;
import com.selteza.android.mediaplayer.R;
import com.selteza.android.mediaplayer.interfaces.BreadcrumbItemListener;
import com.selteza.android.mediaplayer.interfaces.IBrowsingController;
import com.selteza.android.mediaplayer.ui.activities.MainActivity;
import com.selteza.android.mediaplayer.ui.activities.ObservableBehavior;
import com.selteza.android.mediaplayer.ui.controls.BreadcrumbView;
import com.selteza.android.mediaplayer.ui.controls.SafeActionBar;

import java.util.Observable;
import java.util.Observer;
import java.util.Vector;

public class BreadcrumbFragment extends Fragment implements View.OnClickListener, Observer, BreadcrumbItemListener
{

    public static String TAG = "BreadcrumbFragment";

    private BreadcrumbView mBreadcrumb = null;
    private Button mDoneButton = null;
    private ImageButton mOptionButton = null;
    private ViewSwitcher mRefreshSwitcher = null;
    private ImageButton mRefreshButton = null;

    private IBrowsingController mController = null;

    /**
     * Message codes handled by h_refresh; the public refresh methods only send these codes.
     */
    private final int START_SPINNING = 0;
    private final int STOP_SPINNING = 1;
    private final int SHOW = 2;
    private final int HIDE = 3;

    /**
     * Handler() binds to the Looper of the thread that built the fragment, so the view changes
     * queued here run on that thread.
     */
    Handler h_refresh = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case START_SPINNING:
                SafeActionBar.startSpinningRefresh(getActivity());
                if (mRefreshSwitcher != null) {
                    // Flips this fragment's own switcher only while it is visible and showing the
                    // refresh image, so a second start does not flip it back.
                    if (mRefreshSwitcher.getVisibility() == View.VISIBLE && mRefreshSwitcher.getCurrentView() == mRefreshButton) {
                        mRefreshSwitcher.showNext();
                    }
                }
                break;
            case STOP_SPINNING:
                SafeActionBar.stopSpinningRefresh(getActivity());
                if (mRefreshSwitcher != null) {
                    // Flips back only while the spinner side is showing, so two stops in a row
                    // leave the image in place.
                    if (mRefreshSwitcher.getVisibility() == View.VISIBLE && mRefreshSwitcher.getCurrentView() != mRefreshButton) {
                        mRefreshSwitcher.showNext();
                    }
                }
                break;
            case SHOW:
                SafeActionBar.showRefreshButton(getActivity());
                if (mRefreshSwitcher != null) {
                    mRefreshSwitcher.setVisibility(View.VISIBLE);
                }
                break;
            case HIDE:
                SafeActionBar.hideRefreshButton(getActivity());
                if (mRefreshSwitcher != null) {
                    mRefreshSwitcher.setVisibility(View.GONE);
                }
                break;
            }
        }
    };

    private FragmentManager.OnBackStackChangedListener mBackStackChangedListener =
            new FragmentManager.OnBackStackChangedListener() {
                public void onBackStackChanged() {
                    reloadBreadcrumbControl();
                }
            };

    public BreadcrumbFragment() {
    }

    /**
     * mController is set only here; a fragment made through the public constructor keeps it null,
     * and update then treats the mode as NONE.
     */
    public static BreadcrumbFragment newInstance(IBrowsingController controller)
    {
        BreadcrumbFragment breadcrumbFragment = new BreadcrumbFragment();
        breadcrumbFragment.mController = controller;
        return breadcrumbFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    public void loadingAnimationStart() {
        h_refresh.sendEmptyMessage(START_SPINNING);
    }

    public void loadingAnimationStop() {
        h_refresh.sendEmptyMessage(STOP_SPINNING);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        View v = inflater.inflate(R.layout.fragment_breadcrumb, container, false);

        mBreadcrumb = (BreadcrumbView) v.findViewById(R.id.breadcrumb);

        mDoneButton = ((Button) v.findViewById(R.id.done_button));

        mOptionButton = (ImageButton)v.findViewById(R.id.options_button);

        mRefreshSwitcher = (ViewSwitcher)v.findViewById(R.id.refresh_switcher);

        mRefreshButton = (ImageButton)v.findViewById(R.id.refresh_image);

        try
        {
            // The cast throws if the host is not a MainActivity, and the catch rethrows it with a
            // message naming the activity.
            final MainActivity ma = (MainActivity) getActivity();
            mRefreshButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    ma.manualRefresh();
                    AnalyticsTracker.trackClick(getActivity().getApplicationContext(), "Breadcrumb", "Refresh");
                }
            });

            mDoneButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {
                    ma.notifyCollectionEditMode(Constants.COLLECTION_EDIT_MODE.NONE, null);
                }
            });

            mOptionButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    ma.showOptionsMenu();
                    AnalyticsTracker.trackClick(getActivity().getApplicationContext(), "Breadcrumb", "Options");
                }
            });
            // java.util.Observable skips an observer it already holds, so this call and the one in
            // onResume register the fragment once.
            ma.addObserver(this);
        }
        catch (ClassCastException e)
        {
            throw new ClassCastException(getActivity().toString() + " must be a MainActivity!");
        }

        if (SafeActionBar.shouldUseActionbar())
        {
            // INVISIBLE hides the view but keeps its space in the layout, and its controls stop
            // taking focus while the tabs show the breadcrumbs.
            v.setVisibility(View.INVISIBLE);
            mBreadcrumb.setFocusable(false);
            mDoneButton.setFocusable(false);
            mOptionButton.setFocusable(false);
            mRefreshSwitcher.setFocusable(false);
        }

        return v;
    }

    @Override
    public void onResume()
    {
        super.onResume();

        FragmentManager fm = getFragmentManager();
        // Paired with the removal in onPause, so back-stack changes are heard only while the
        // fragment is resumed.
        fm.addOnBackStackChangedListener(mBackStackChangedListener);

        // Rebuilds at once, because back-stack changes made while paused were not heard.
        reloadBreadcrumbControl();

        try
        {
            MainActivity ma = (MainActivity) getActivity();
            ma.addObserver(this);

        }
        catch (ClassCastException e)
        {
            throw new ClassCastException(getActivity().toString() + " must be a MainActivity!");
        }

        // Calls update directly to bring the done button in line with the current mode; the null
        // observable is never read.
        update(null, ObservableBehavior.OBSERVABLE_TYPE.COLLECTION_EDIT_MODE);
    }

    @Override
    public void onPause()
    {
        super.onPause();


        try
        {
            getFragmentManager().removeOnBackStackChangedListener(mBackStackChangedListener);
            MainActivity ma = (MainActivity) getActivity();
            ma.deleteObserver(this);

        }
        catch (ClassCastException e)
        {
            throw new ClassCastException(getActivity().toString() + " must be a MainActivity!");
        }
    }

    private void reloadBreadcrumbControl()
    {
        FragmentManager fm = getFragmentManager();

        // entries has one more slot than actionBarEntries for Main Menu; e.g. a back stack [A, B]
        // gives entries [Main Menu, A, B] and tabs [A, B].
        Vector<String> entries = new Vector<String>(fm.getBackStackEntryCount()+1);
        Vector<String> actionBarEntries = new Vector<String>(fm.getBackStackEntryCount());

        // Main menu is not added to the backstack so we need to add it explicitly
        entries.add("Main Menu");
        for (int i=0; i<fm.getBackStackEntryCount(); i++)
        {
            FragmentManager.BackStackEntry entry = fm.getBackStackEntryAt(i);
            CharSequence cs = entry.getBreadCrumbTitle();
            // An entry without a breadcrumb title is shown as "?".
            String s = (cs != null)? cs.toString() : "?";
            entries.add(s);
            actionBarEntries.add(s);
        }

        mBreadcrumb.reload(entries, BreadcrumbFragment.this);
        reloadActionBar(actionBarEntries);
    }

    private void reloadActionBar(Vector<String> breadcrumbStrings)
    {
        if (SafeActionBar.shouldUseActionbar())
        {
            // Add breadcrumbs to the ActionBar if we are on a system that has it.
            SafeActionBar.removeTabsBeyond(getActivity(), breadcrumbStrings.size());

            for (int i=0; i<breadcrumbStrings.size(); i++)
            {
                String title = breadcrumbStrings.get(i);
                // Tab i stands for breadcrumb i+1 because the tabs have no Main Menu, so tab items
                // and view buttons share the same positions.
                BreadcrumbItem bc_item = new BreadcrumbItem(title, i+1);
                SafeActionBar.createTabIfNeeded(getActivity(), i, title, bc_item, this);
            }

            // Selecting the last tab reports a position equal to the back-stack count, which pops
            // nothing; e.g. with two entries the last tab has position 2, which is not below 2.
            SafeActionBar.selectLastTab(getActivity());
        }
    }

    /**
     * Position p keeps entries 0 to p-1 by popping entry p and everything above it; e.g. with
     * stack [A, B, C], clicking A (position 1) pops B and C. Main Menu (0) empties the stack, and
     * the last breadcrumb does nothing because its position equals the count.
     */
    @Override
    public void onClick(View v)
    {
        BreadcrumbItem bc_item = (BreadcrumbItem) v.getTag();
        FragmentManager fm = getFragmentManager();
        int position = bc_item.getPosition();

        if (position < fm.getBackStackEntryCount()) {
            int backStackEntryId = fm.getBackStackEntryAt(position).getId();
            fm.popBackStack(backStackEntryId, FragmentManager.POP_BACK_STACK_INCLUSIVE);

            AnalyticsTracker.trackClick(getActivity().getApplicationContext(), "Breadcrumb", Integer.toString(position));
        }

    }

    // Called when MainActivity notifies its observers, allowing this fragment to react to a change
    // in the collection edit mode
    @Override
    public void update(Observable observable, Object data)
    {
        // Observers receive an OBSERVABLE_TYPE as data, and only COLLECTION_EDIT_MODE changes
        // anything here.
        switch( (ObservableBehavior.OBSERVABLE_TYPE)data )
        {

            case COLLECTION_EDIT_MODE:
                // Defaults to NONE, so with no controller the done button stays hidden.
                Constants.COLLECTION_EDIT_MODE mode = Constants.COLLECTION_EDIT_MODE.NONE;
                try
                {
                    if (mController != null)
                    {
                        mode = mController.getCollectionEditMode();
                    }
                }
                catch (ClassCastException e)
                {
                    throw new ClassCastException(getActivity().toString() + " must implement OnMediaTypeChangedListener");
                }

                // the done button is only visible while a collection edit mode is active
                int doneVisibility = (mode != Constants.COLLECTION_EDIT_MODE.NONE)? View.VISIBLE : View.GONE;
                mDoneButton.setVisibility(doneVisibility);
                // Rebuilds the action-bar options menu for the new mode, but only while the action
                // bar is in use.
                SafeActionBar.invalidateOptionsMenu(getActivity());
                break;
            default:
                break;
        }
    }

    /**
     * Sent through h_refresh so the switchers change on the Handler's thread.
     */
    public void setLoadingIconVisibility(boolean visible) {

        if (visible) {
            h_refresh.sendEmptyMessage(SHOW);
        }
        else {
            h_refresh.sendEmptyMessage(HIDE);
        }
    }

    /**
     * mOptionButton is set in onCreateView, so this must not be called before the view exists.
     */
    public void optionsButtonSetNextFocusRightId(int id) {
        mOptionButton.setNextFocusRightId(id);
    }

    /**
     * Passed on to the BreadcrumbView, which also stores the id for a main button it creates
     * later.
     */
    public void breadcrumbMainButtonSetNextFocusLeftId(int id) {
        mBreadcrumb.breadcrumbMainButtonSetNextFocusLeftId(id);
    }

    // TabListener-style callbacks. Do nothing.
    public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft)
    {
    }

    /**
     * No tab calls this; action-bar tab selection reaches the fragment through
     * onBreadcrumbItemClicked.
     */
    public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft)
    {
    }

    public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft)
    {
    }

    /**
     * Does the same pop as onClick for action-bar tabs, but ignores a null item and logs the click
     * before popping.
     */
    @Override
    public void onBreadcrumbItemClicked(BreadcrumbItem item)
    {
        if (item != null)
        {
            FragmentManager fm = getFragmentManager();
            int position = item.getPosition();

            if (position < fm.getBackStackEntryCount())
            {
                AnalyticsTracker.trackClick(getActivity().getApplicationContext(), "Breadcrumb", Integer.toString(position));

                int backStackEntryId = fm.getBackStackEntryAt(position).getId();
                fm.popBackStack(backStackEntryId, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            }
        }
    }
}
