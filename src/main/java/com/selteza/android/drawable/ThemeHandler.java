/*
 * Central lookup for drawables, colors and resource ids that may come from a separately installed
 * theme package instead of the app itself. A single shared instance, built once from the
 * application context, holds the context, package manager, preferences and current theme package
 * name. updateTheme takes that name from the "theme_preference" setting, or uses the regular
 * marker "theme_type_reg" when pickPid(0) is outside its accepted range. The getters turn an app
 * resource id into its type and entry name, look that name up in the theme package, and fall back
 * to the app's own resource when the lookup fails. A missing theme package found by any getter
 * resets the shared name to "theme_type_reg", so later calls skip the theme lookup.
 */
package com.selteza.android.drawable;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;

import com.selteza.android.mediaplayer.R;
import com.selteza.android.upnp.PidManager;
import com.selteza.android.analytics.AnalyticsTracker;
import com.selteza.android.logging.Logger;

// This class is intend to make theming easier by putting all code in one location for fetching resources.
public class ThemeHandler {
	/**
	 * Volatile so that the double-checked locking in getInstance cannot hand another thread a
	 * partly built instance.
	 */
	private static volatile ThemeHandler instance = null;
	SharedPreferences prefs = null;
	PackageManager packageManager = null;
	/**
	 * Holds either the marker "theme_type_reg", meaning use the app's own resources, or the
	 * package name of an installed theme. Every getter branches on it, and a getter may reset it
	 * to the marker.
	 */
	String themePackage = null;
	/**
	 * Stays null when the constructor got a null context. In that case getDrawable and
	 * resolveResourceId return null, getColor throws, resolveVariantId returns -1, and updateTheme
	 * does nothing.
	 */
	Context context = null;
	
	private ThemeHandler(Context c){
		// set the theme package
		if(c != null){
			prefs = PreferenceManager.getDefaultSharedPreferences(c);

			context = c;
			packageManager = c.getPackageManager();
			// Runs only after prefs and packageManager are set, because updateTheme reads both.
			updateTheme();
		}
	}
	
	public static ThemeHandler getInstance(Context context)
	{        
		// Only the first caller's context is used; later calls return the same instance whatever
		// context they pass.
		if (instance == null)
		{            
			synchronized(ThemeHandler.class)
			{                
				if (instance == null)
				{       
					// The application context is kept rather than the caller's own, so the shared
					// instance holds no reference to the caller's context.
					instance = new ThemeHandler(context.getApplicationContext());

				}
			}
		}
		return instance;
	}        

	// get a drawable resource from the theme package based off the resource Id (android)
	// if the theme package is "theme_type_reg" or lacks the resource, the app's own drawable is used
	public Drawable getDrawable(int resourceId){
		Drawable returnResource = null;
		if(context != null){
			if("theme_type_reg".equals(themePackage)){
				returnResource = context.getResources().getDrawable(resourceId);
			} else {
				// The theme package must name its resources as the app does. The id is split into
				// type and entry name, such as drawable and ic_menu_share, for the lookup there.
				String resourceTypeName = context.getResources().getResourceTypeName(resourceId);
				String resourceName = context.getResources().getResourceEntryName(resourceId);
				Resources themeResources;
				try {
					themeResources = packageManager.getResourcesForApplication(themePackage);
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();

					// Records that the theme is gone, so later calls go straight to the app's
					// resources.
					themePackage = "theme_type_reg";
					returnResource = context.getResources().getDrawable(resourceId);
					
					return returnResource;
				}

				try{
					// getIdentifier yields 0 when the theme lacks the name. getDrawable(0) then
					// throws, and the catch below uses the app's own drawable.
					int themeResourceId = themeResources.getIdentifier(resourceName, resourceTypeName, themePackage);
					returnResource = themeResources.getDrawable(themeResourceId);
				} catch (Exception ex) {
					returnResource = context.getResources().getDrawable(resourceId);
				}
			}
		}
		return returnResource;
	}
	
	
	public void updateTheme(){
		if(context != null){
			int operator = PidManager.getInstance(context).pickPid(0);
			// Themes apply only when pickPid(0) lies between 2130771968 and 2130771983 inclusive;
			// any other value forces the regular resources.
			if( operator >= 2130771968 && operator <= 2130771983){
				AnalyticsTracker.trackUpgradeStatus("ThemeHandler:updateTheme", true);
									
				// An unset preference defaults to the regular marker, which needs no package
				// check.
				themePackage = prefs.getString("theme_preference", "theme_type_reg");
				if(!"theme_type_reg".equals(themePackage)){
					try {
						// Called only to confirm that the package is installed; the returned
						// resources are discarded.
						packageManager.getResourcesForApplication(themePackage);
					} catch (PackageManager.NameNotFoundException e) {
						e.printStackTrace();
						// theme package isn't available - set back to regular
						themePackage = "theme_type_reg";
					}
				}				
			} else {
				AnalyticsTracker.trackUpgradeStatus("ThemeHandler:updateTheme", false);
				// Package isn't unlocked, utilize the default package
				themePackage = "theme_type_reg";
			}
		}
	}
	
	// sets themed icons on the known menu items that are present
	public void setMenuIcons(Menu menu){
		// Items missing from this menu come back null and are skipped, so one method serves menus
		// holding any subset of these ids.
		MenuItem shareDrawable = menu.findItem(R.id.share_item);
		MenuItem shareUrl = menu.findItem(R.id.share);
		MenuItem download = menu.findItem(R.id.download);
		MenuItem save = menu.findItem(R.id.menu_save);
		MenuItem date = menu.findItem(R.id.menu_date_panel);
		MenuItem ticket = menu.findItem(R.id.menu_ticket);
		MenuItem shareAudio = menu.findItem(R.id.share_audio);
		MenuItem videoStream = menu.findItem(R.id.video_stream_item);
		MenuItem audioStream = menu.findItem(R.id.audio_stream_item);
		
		if(shareDrawable != null) shareDrawable.setIcon(this.getDrawable(R.drawable.ic_menu_share));
		if(shareUrl != null) shareUrl.setIcon(this.getDrawable(R.drawable.ic_menu_share));
		if(download != null) download.setIcon(this.getDrawable(R.drawable.ic_menu_share));
		if(save != null) save.setIcon(this.getDrawable(R.drawable.ic_menu_save));
		if(date!= null) date.setIcon(this.getDrawable(R.drawable.ic_menu_today));
		if(ticket!= null) ticket.setIcon(this.getDrawable(R.drawable.ic_menu_ticket));
		if(shareAudio != null) shareAudio.setIcon(this.getDrawable(R.drawable.ic_menu_share));
		if(videoStream != null) videoStream.setIcon(this.getDrawable(R.drawable.ic_menu_subtitle));
		if(audioStream != null) audioStream.setIcon(this.getDrawable(R.drawable.ic_menu_audio_stream_select));
	}
	
	// specifies the theme package to apply to the theme handler
	public void setThemePackage(String themePackage){
		// The package is not checked here. A name that does not exist is caught by the next
		// getter, which resets it to the marker.
		this.themePackage = themePackage;
	}
	
	// get the id of the matching resource in the loaded theme package
	// if the theme package is "theme_type_reg", the given id is returned
	public Integer resolveResourceId(int resourceId){
		// Stays null when there is no context.
		Integer returnResource = null; 
		if(context != null){
			if("theme_type_reg".equals(themePackage)){
				returnResource = resourceId;
			} else {
				String resourceTypeName = context.getResources().getResourceTypeName(resourceId);
				String resourceName = context.getResources().getResourceEntryName(resourceId);
				Resources themeResources;
				try {
					themeResources = packageManager.getResourcesForApplication(themePackage);
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();

					
					Logger.logError("Error getting theme resources.");
					themePackage = "theme_type_reg";
					return resourceId;
				}
				if(themeResources != null){
					// Gives 0 when the theme lacks the resource; unlike getDrawable, this method
					// does not fall back to the app's id.
					returnResource = themeResources.getIdentifier(resourceName, resourceTypeName, themePackage);
				}
			}
		}
		return returnResource;
	}
	
	public String getThemePackage(){
		return themePackage;
	}
	
	public int getColor(int resourceId) throws ThemeException{
		int returnResource = -1;
		// Unlike the other getters, a missing context is reported by throwing rather than by a
		// return value.
		if(context == null){
			throw new ThemeException("context is null");			
		} else {
			if("theme_type_reg".equals(themePackage)){
				returnResource = context.getResources().getColor(resourceId);
			} else {
				String resourceTypeName = context.getResources().getResourceTypeName(resourceId);
				String resourceName = context.getResources().getResourceEntryName(resourceId);
				Resources themeResources;
				try {
					themeResources = packageManager.getResourcesForApplication(themePackage);
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
					// no resources available - set to regular
				
					Logger.logError("theme package not found. reverting to default.");
					themePackage = "theme_type_reg";
					return context.getResources().getColor(resourceId);
				}

				try{
					// A missing color name gives id 0, and getColor(0) throws; the catch then
					// returns the app's own color.
					int themeResourceId = themeResources.getIdentifier(resourceName, resourceTypeName, themePackage);
					returnResource = themeResources.getColor(themeResourceId);
				} catch (Exception ex){
					returnResource = context.getResources().getColor(resourceId);
				}
			}
		}
		return returnResource;
	}
	
	// resolves the app's own variant of a resource (e.g. "name.Light") named by the theme package's "aViaThemeType" string
	public int resolveVariantId(int resourceId){
		// -1 is returned only when there is no context.
		int variantResource = -1;
		String variant = "None";
		
		if(context == null){
		} else {
			String resourceTypeName = context.getResources().getResourceTypeName(resourceId);
			String resourceName = context.getResources().getResourceEntryName(resourceId);
			Resources themeResources = null;

			if("None".equals("None")){
				if("theme_type_reg".equals(themePackage)){
					return resourceId;
				}
				try {
					themeResources = packageManager.getResourcesForApplication(themePackage);
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
					// no resources available - set to regular
					Logger.logError("theme package not found. reverting to default.");
					themePackage = "theme_type_reg";
					return resourceId;
				}
				try{
					// The theme declares its variant in a string resource named "aViaThemeType".
					// If that string is absent, the catch returns the id unchanged.
					int themeResourceId = themeResources.getIdentifier("aViaThemeType", "string", themePackage);
					variant = (themeResources.getString(themeResourceId));
				} catch (Exception e){
					e.printStackTrace();
					return resourceId;
				}
			} else {
				variant = "None";
			}
			
			// For the variant "Light", a resource named, for example, ic_play is looked up as
			// ic_play.Light of the same type in the app's own package. getIdentifier returns 0
			// rather than throwing when that name is missing, so the result can be 0.
			if("Light".equals(variant)){
				try{
					variantResource = context.getResources().getIdentifier(resourceName + ".Light", resourceTypeName, context.getPackageName());
				} catch (Exception ex){
					variantResource = resourceId;
				}
			} else if ( "Metro".equals( variant ) ) {
				try {
					variantResource = context.getResources().getIdentifier( resourceName + ".Metro", resourceTypeName, context.getPackageName() );
				} catch ( Exception ex ) {
					variantResource = resourceId;
				}
			} else if("Red".equals(variant)){
				try{
					variantResource = context.getResources().getIdentifier(resourceName + ".Red", resourceTypeName, context.getPackageName());
				} catch (Exception ex){
					variantResource = resourceId;
				}
			} else if ("Medion".equals(variant)){
				try {
					variantResource = context.getResources().getIdentifier(resourceName + ".Medion", resourceTypeName, context.getPackageName());
				} catch ( Exception ex ) {
					variantResource = resourceId;
				}
			} else {
				// Any other variant text, including an unknown one, keeps the original id.
				variantResource = resourceId;
			}
		}
		return variantResource;
	}
}
