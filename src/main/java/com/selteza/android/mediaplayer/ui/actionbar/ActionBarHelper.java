/*
 * Drives the support action bar as a breadcrumb spinner over the fragment back stack, and offers
 * static helpers that switch navigation mode, title, visibility and the options menu. An instance
 * installs itself as the list-navigation callback in its constructor. When it is registered as a
 * back-stack listener, each back-stack change rebuilds the adapter from the entries' breadcrumb
 * titles and selects the last one. Picking an earlier spinner item pops the back stack down to
 * that entry. The activity is held weakly, so the instance methods check first that it is still
 * alive.
 */
package com.selteza.android.mediaplayer.ui.actionbar;

import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.widget.ArrayAdapter;

import com.selteza.android.logging.Logger;
import com.selteza.android.mediaplayer.R;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.Collection;
import java.util.Vector;

/**
 * Implements both listeners so one object can feed the spinner from the back stack and also turn
 * spinner picks back into pops.
 */
public class ActionBarHelper implements FragmentManager.OnBackStackChangedListener, ActionBar.OnNavigationListener {

    /**
     * Weak so the helper does not keep a finished activity alive; once the reference is cleared,
     * the instance methods return early.
     */
    protected WeakReference<ActionBarActivity> activityRef;
    /**
     * Spinner contents, one string per back-stack entry in stack order; stays null when the
     * constructor got a null activity.
     */
    private ArrayAdapter<String> adapter;

    public ActionBarHelper(ActionBarActivity activity) {
        activityRef = new WeakReference<ActionBarActivity>(activity);
        if(activity != null) {
            ActionBar actionBar = activity.getSupportActionBar();
            // Uses the action bar's themed context when there is one, so the spinner items match
            // its theme; otherwise falls back to the activity.
            adapter = new ArrayAdapter<String>(actionBar != null ? actionBar.getThemedContext() : activity, R.layout.spinner_item_navigation);
            if (actionBar != null) {
                // List mode is what shows the spinner, and registering this object as the callback
                // routes selections to onNavigationItemSelected.
                actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
                actionBar.setListNavigationCallbacks(adapter, this);
            }

        }

    }

    /**
     * Shorthand for configureActionBar with list navigation.
     */
    static public void enableNavigationMode(final ActionBarActivity activity) {
        configureActionBar(activity, ActionBar.NAVIGATION_MODE_LIST);
    }

    /**
     * Resets the bar for a given navigation mode: drops any tabs, hides the title, then applies
     * the mode, the display flags and the home/up button. Does nothing when the activity or its
     * action bar is null.
     */
    static public void configureActionBar(final ActionBarActivity activity, int navigationMode) {
        if(activity != null) {
            ActionBar actionBar = activity.getSupportActionBar();
            if (actionBar != null) {
                actionBar.removeAllTabs();
                actionBar.setDisplayShowTitleEnabled(false);
                actionBar.setNavigationMode(navigationMode);
                actionBar.setDisplayOptions(11);
                actionBar.setDisplayHomeAsUpEnabled(true);
                actionBar.setHomeButtonEnabled(true);
            }
        }
    }

    /**
     * Standard mode is set first so that a plain title is shown instead of the spinner.
     */
    static public void setTitle(final ActionBarActivity activity, final CharSequence title) {
        if(activity != null) {
            ActionBar actionBar = activity.getSupportActionBar();
            if (actionBar != null) {
                actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
                actionBar.setTitle(title);
            }
        }
    }

    /**
     * Replaces the whole spinner content with the given items in order and selects the last one.
     * When the items come from updateBreadcrumbs, that last item is the top of the back stack.
     * Returns without change once the activity is gone.
     */
    private void updateItems(Collection<String> items) {
        ActionBarActivity activity = activityRef.get();
        if(activity == null) {
            return;
        }
        adapter.clear();
        for (String s : items) {
            adapter.add(s);
        }
        selectLastItem();
    }

    /**
     * Selects the final spinner entry; with no entries, last is -1 and nothing is selected. If the
     * selection callback fires for this item, onNavigationItemSelected pops nothing, because the
     * last index plus one equals the back-stack size.
     */
    private void selectLastItem() {

        ActionBarActivity activity = activityRef.get();
        if(activity != null) {
            ActionBar actionBar = activity.getSupportActionBar();

            int last = actionBar.getNavigationItemCount() - 1;
            if (last >= 0) {

                actionBar.setSelectedNavigationItem(last);
            }
        }
    }

    /**
     * True only when the activity and its action bar both exist and the bar is currently shown.
     */
    static public boolean isActionBarShowing(final ActionBarActivity activity) {
        if(activity != null) {
            ActionBar actionBar = activity.getSupportActionBar();
            if (actionBar != null && actionBar.isShowing()) {
                return true;
            }
        }
        return false;
    }

    static public void showActionBar(final ActionBarActivity activity) {
        if(activity != null) {
            ActionBar actionBar = activity.getSupportActionBar();
            if (actionBar != null) {
                actionBar.show();
            }
        }
    }

    /**
     * Counterpart of setTitle: returns to list navigation so the breadcrumb spinner shows again,
     * and clears the title.
     */
    static public void resetTitle(final ActionBarActivity activity) {
        if(activity != null) {
            ActionBar actionBar = activity.getSupportActionBar();
            if (actionBar != null) {
                actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
                actionBar.setTitle((CharSequence) null);
            }
        }
    }

    /**
     * Asks the activity to rebuild its options menu, but only when it has a support action bar.
     */
    static public void invalidateOptionsMenu(final ActionBarActivity activity) {
        if(activity != null) {
            ActionBar actionBar = activity.getSupportActionBar();
            if (actionBar != null) {
                activity.supportInvalidateOptionsMenu();
            }
        }
    }


    /**
     * Rebuilds the spinner from the back stack. Entry i becomes item i, so positions line up with
     * what onNavigationItemSelected expects. Logs and returns if the activity has been collected.
     */
    public void updateBreadcrumbs() {
        ActionBarActivity activity = activityRef.get();
        if(activity == null) {
            Logger.logError("null ActionBarActivity.");
            return;
        }

        FragmentManager manager = activity.getSupportFragmentManager();
        Vector<String> items = new Vector<String>(manager.getBackStackEntryCount());

        for( int i = 0; i < manager.getBackStackEntryCount(); ++i ) {
            CharSequence crumb = manager.getBackStackEntryAt(i).getBreadCrumbTitle();
            // Entries without a breadcrumb title show as "?", so the list keeps exactly one item
            // per entry.
            items.add( (crumb == null)? "?" : crumb.toString() );
        }
        updateItems(items);
    }

    /**
     * Callback method from {@link ActionBar.OnNavigationListener} that gets
     * notified when a navigation item is selected.
     */
    @Override
    public boolean onNavigationItemSelected(int position, long itemId) {
        ActionBarActivity activity = activityRef.get();
        if(activity == null) {
            Logger.logError("null ActionBarActivity.");
            return false;
        }

        FragmentManager manager = activity.getSupportFragmentManager();

        // Item p stands for back-stack entry p. Popping from entry p+1 inclusive leaves entries
        // 0..p, which makes the picked crumb the top.
        position += 1;

        // The last crumb has no entry above it to pop. Example: with four entries, picking item 3
        // makes position 4, which is not below 4, so false is returned. Picking item 1 pops
        // entries 2 and 3.
        if (position >= manager.getBackStackEntryCount())
            return false;

        int backStateId = manager.getBackStackEntryAt(position).getId();
        manager.popBackStack(backStateId, FragmentManager.POP_BACK_STACK_INCLUSIVE);

        return true;
    }

    /**
     * Swaps matching spinner titles for a new one, redisplays the list and returns whether any
     * title changed. Null arguments, a null adapter or an empty list give false.
     */
    public boolean replaceItem(String toReplace, String replaceWith, boolean replaceAll) {
        boolean replaced = false;
        if( (toReplace == null) || (replaceWith == null) ||
            (adapter == null) || (adapter.getCount() < 1) ) {
            return replaced;
        }
        String items[] = new String[adapter.getCount()];
        // Walks from the end so that, without replaceAll, the match nearest the top of the stack
        // is the one replaced. Example: [A, B, A] with A replaced by C gives [A, B, C]; with
        // replaceAll it gives [C, B, C].
        for (int i = adapter.getCount() - 1; i >= 0; --i) {
            // After the first replacement in single mode, the remaining items are copied
            // unchanged.
            if( (replaced && !replaceAll) ||
                    !toReplace.equals(adapter.getItem(i))) {
                items[i] = adapter.getItem(i);
            }
            else {
                items[i] = replaceWith;
                replaced = true;
            }
        }
        if( replaced ) {
            // Refills the adapter from the new array; updateItems itself already selects the last
            // item.
            updateItems(Arrays.asList(items));
            selectLastItem();
        }
        return replaced;
    }

    /**
     * Every back-stack change rebuilds the breadcrumbs, so the spinner mirrors the stack.
     */
    @Override
    public void onBackStackChanged() {
        updateBreadcrumbs();
    }
}
