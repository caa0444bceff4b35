/*
 * Static helpers that wrap ActionBar and refresh-switcher calls, each skipped when the activity or
 * its action bar is null. One static flag, which the height check at the end can clear, joins the
 * API level check in shouldUseActionbar; the menu, refresh spinner and refresh button helpers act
 * only when that returns true. The tab helpers append one tab per breadcrumb title, each sending
 * its selection to a BreadcrumbItemListener, trim extra tabs from the end, and select the deepest
 * tab. The spinner helpers flip a ViewSwitcher found in the activity until the wanted child shows.
 */
package com.selteza.android.mediaplayer.ui.controls;

import android.app.ActionBar;
import android.app.Activity;
import android.app.FragmentTransaction;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ViewSwitcher;

import com.selteza.android.mediaplayer.BreadcrumbItem;
import com.selteza.android.mediaplayer.R;
import com.selteza.android.mediaplayer.interfaces.BreadcrumbItemListener;

public class SafeActionBar
{
	/**
	 * Starts true, so at first shouldUseActionbar depends only on the API level; being static, it
	 * is shared by every activity.
	 */
	private static boolean mActionBarEnabled = true;
	
	public static void showActionBar(Activity activity)
	{
		if (activity != null)
		{
			ActionBar actionBar = activity.getActionBar();
			if (actionBar != null)
			{
				actionBar.show();
				actionBar.setDisplayShowTitleEnabled(false);
				// Tab navigation mode is what lets the tabs added by createTabIfNeeded appear in
				// the bar.
				actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
				actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM | ActionBar.DISPLAY_SHOW_HOME);
			}
		}
	}
	
	public static void hideActionBar(Activity activity)
	{
		if (activity != null)
		{
			ActionBar actionBar = activity.getActionBar();
			if (actionBar != null)
				actionBar.hide();
		}
	}
	
	public static void removeTabsBeyond(Activity activity, int desiredSize)
	{
		if (activity != null)
		{
			ActionBar actionBar = activity.getActionBar();
			if (actionBar != null)
			{
				// Removes from the end, so tabs 0 to desiredSize-1 are kept; a desiredSize of 0
				// removes every tab.
				while (actionBar.getTabCount() > desiredSize)
				{
					actionBar.removeTabAt(actionBar.getTabCount()-1);
				}
			}
		}
	}
	
	public static void createTabIfNeeded(Activity activity, int position, String title, Object tag, final BreadcrumbItemListener breadcrumbListener)
	{
		if (activity != null)
		{
			ActionBar actionBar = activity.getActionBar();
			if (actionBar != null)
			{
				// Appends only when position is past the existing tabs; a tab already at that
				// position keeps its old title and tag.
				if (position >= actionBar.getTabCount())
				{
					ActionBar.Tab tab = actionBar.newTab();
					tab.setText(title);
					tab.setTag(tag);
					tab.setTabListener(new ActionBar.TabListener()
					{

						@Override
						public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft)
						{
						}

						@Override
						public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft)
						{
							// The tag given to createTabIfNeeded must be a BreadcrumbItem, or this
							// cast throws when the tab is selected.
							BreadcrumbItem item = (BreadcrumbItem)tab.getTag();
							breadcrumbListener.onBreadcrumbItemClicked(item);
						}

						@Override
						public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft)
						{
						}
					});
					actionBar.addTab(tab);
				}
			}
		}
	}
	
	public static void selectLastTab(Activity activity)
	{
		if (activity != null)
		{
			ActionBar actionBar = activity.getActionBar();
			if (actionBar != null && actionBar.getTabCount() > 0)
			{
				ActionBar.Tab tab = actionBar.getTabAt(actionBar.getTabCount()-1);
				// Selecting a different tab runs its TabListener, so onTabSelected sends the last
				// tab's item to the listener.
				actionBar.selectTab(tab);
			}
		}
	}
	
	public static boolean hasActionBar(Activity activity)
	{
		if (activity != null)
		{
			ActionBar actionBar = activity.getActionBar();
			if (actionBar != null)
				return true;
		}
		return false;
	}
	
	public static void invalidateOptionsMenu(Activity activity)
	{
		// The options menu is invalidated only when shouldUseActionbar is true and the activity
		// has an action bar.
		if (activity != null && SafeActionBar.shouldUseActionbar())
		{
			ActionBar actionBar = activity.getActionBar();
			if (actionBar != null)
				activity.invalidateOptionsMenu();
		}
	}
	
	public static void startSpinningRefresh(Activity activity)
	{
		if (SafeActionBar.shouldUseActionbar() && activity != null)
		{
			ActionBar actionBar = activity.getActionBar();
			if (actionBar != null)
			{
				ViewSwitcher vs = (ViewSwitcher)activity.findViewById(R.id.action_refresh_switcher);
				View spinner = activity.findViewById(R.id.action_refresh_spinner);

				if (vs != null && spinner != null)
				{
					// Shows the next child until the spinner is current; the spinner must be a
					// child of the switcher for the loop to end.
					while(vs.getCurrentView() != spinner)
					{
						vs.showNext();
					}
				}
			}
		}
	}
	
	public static void stopSpinningRefresh(Activity activity)
	{
		if (SafeActionBar.shouldUseActionbar() && activity != null)
		{
			ActionBar actionBar = activity.getActionBar();
			if (actionBar != null)
			{
				ViewSwitcher vs = (ViewSwitcher)activity.findViewById(R.id.action_refresh_switcher);
				View image = activity.findViewById(R.id.action_refresh_image);

				if (vs != null && image != null)
				{
					// Same loop as startSpinningRefresh, but it stops when the refresh image is
					// current.
					while(vs.getCurrentView() != image)
					{
						vs.showNext();
					}
				}
			}
		}
	}
	
	public static void refreshButtonSetOnClickListener(Activity activity, View.OnClickListener OCL)
	{
		if (SafeActionBar.shouldUseActionbar() && activity != null)
		{
			ActionBar actionBar = activity.getActionBar();
			if (actionBar != null)
			{
				// The refresh image is looked up in the activity's views and must be an
				// ImageButton for this cast to succeed.
				ImageButton image = (ImageButton)activity.findViewById(R.id.action_refresh_image);
				
				if (image != null)
				{
					image.setOnClickListener(OCL);				
				}
			}
		}
	}
	
	public static void hideRefreshButton(Activity activity)
	{
		if (SafeActionBar.shouldUseActionbar() && activity != null)
		{
			ActionBar actionBar = activity.getActionBar();
			if (actionBar != null)
			{
				ViewSwitcher vs = (ViewSwitcher)activity.findViewById(R.id.action_refresh_switcher);

				if (vs != null)
				{
					// GONE also takes the switcher out of the layout, not just out of sight.
					vs.setVisibility(View.GONE);
				}
			}
		}
	}
	
	public static void showRefreshButton(Activity activity)
	{
		if (SafeActionBar.shouldUseActionbar() && activity != null)
		{
			ActionBar actionBar = activity.getActionBar();
			if (actionBar != null)
			{
				ViewSwitcher vs = (ViewSwitcher)activity.findViewById(R.id.action_refresh_switcher);

				if (vs != null)
				{
					vs.setVisibility(View.VISIBLE);
				}
			}
		}
	}
	
	public static boolean shouldUseActionbar()
	{
		// Needs API level Honeycomb or later, where Activity.getActionBar exists, and the static
		// flag still set.
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && isActionBarEnabled() == true;
	}
	
	/**
	 * Gives 0 when there is no activity or no action bar, so callers always get a number.
	 */
	public static int getActionBarHeight(Activity activity)
	{
		if (activity == null)
			return 0;
		
		ActionBar bar = activity.getActionBar();
		return (bar == null)? 0 : bar.getHeight();
	}

	private static boolean isActionBarEnabled()
	{
		return mActionBarEnabled;
	}

	private static void setActionBarEnabled(boolean actionBarEnabled)
	{
		SafeActionBar.mActionBarEnabled = actionBarEnabled;
	}
	
	/**
	 * Disables the action bar on Google TV devices whose action bar is unusually tall.
	 * @param activity
	 */
	public static void detectLogitechRevue(Activity activity)
	{
		if (activity != null)
		{
			ActionBar actionBar = activity.getActionBar();
			if (actionBar != null)
			{
				final int LOGITECH_REVUE_ACTIONBAR_HEIGHT = 150;		

				int actionBarHeight = SafeActionBar.getActionBarHeight(activity);
				// Disabled only when the bar is at least 150 tall and the TV system feature is
				// present; e.g. a height of 160 without that feature leaves the action bar
				// enabled.
				boolean isLogitechRevue = (actionBarHeight >= LOGITECH_REVUE_ACTIONBAR_HEIGHT)
						&& (activity.getPackageManager().hasSystemFeature("com.google.android.tv"));

				Log.d("Action Bar Height", Integer.toString(actionBarHeight));

				// The flag is written on every call, so a later call can set it back to true as
				// well.
				SafeActionBar.setActionBarEnabled(!isLogitechRevue);
			}
		}
	}
	
}
