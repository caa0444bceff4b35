/*
 * Builds the first settings page and keeps its controls in step with stored preferences and
 * outside services. onCreate binds the renderer service, applies the theme and loads the page from
 * XML. onResume registers the change listener and purchase receiver, sets check states and
 * summaries from shared preferences, prunes empty sections and fills the theme list, and onPause
 * undoes both registrations. The pending and linked flags, the renderer service and the Facebook
 * connector are fields that the click, change, purchase and service-connection helpers reach
 * through this activity. restartForTheme broadcasts a newly chosen theme package and relaunches
 * the main activity.
 */
package com.selteza.android.mediaplayer.ui.activities;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceGroup;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.widget.EditText;
import android.widget.Toast;

import com.selteza.android.analytics.AnalyticsTracker;
import com.selteza.android.background.BackgroundStrategies;
import com.selteza.android.background.BackgroundStrategy;
import com.selteza.android.defaults.PlaybackDefaults;
import com.selteza.android.dlnaserver.DLNAServer;
import com.selteza.android.logging.Logger;
import com.selteza.android.mediaplayer.R;
import com.selteza.android.picasa.PicasaFactory;
import com.selteza.android.playback.playlist.PlaylistMode;
import com.selteza.android.renderer.MediaRendererService;
import com.selteza.android.drawable.ThemeHandler;
import com.selteza.android.upnp.PidManager;
import com.selteza.android.helpers.StoreManager;

import java.util.ArrayList;
import java.util.List;

public class PrefsPage1 extends PreferenceActivity
{
	/**
	 * Set in onCreate and read in onResume, where its session decides the Facebook check box state
	 * and the linked or sync-pending flags.
	 */
	com.selteza.android.facebook.FacebookConnector libraryStore = null;
	
	/**
	 * Boxed flags shared with the helper listeners; onResume only ever sets facebookSyncPending
	 * and facebookLinked to true, never back to false.
	 */
	Boolean facebookSyncPending = false;
	Boolean facebookLinked = false;
	Boolean dropboxLinked = false;
	Boolean picasaLinked = false;
	
	Boolean dlnaEnabledPending = false;
	/**
	 * onResume shows the login toast only when this is true and finishing authentication succeeds,
	 * then clears it so the toast appears once per login.
	 */
	Boolean dropboxLoginPending = false;
	
	PicasaFactory picasaFactory = new PicasaFactory();
	
	/**
	 * Starts null, and each use here checks for null first, because the service is bound
	 * asynchronously in onCreate.
	 */
	MediaRendererService rendererService = null;
	
	Context appContext;
	
	Preference.OnPreferenceClickListener preferenceClickListener = new PrefsPageClickListener(this);
	
	/**
	 * Built with this activity so it can reach its fields; it is registered only between onResume
	 * and onPause.
	 */
	SharedPreferences.OnSharedPreferenceChangeListener prefsChangeListener =
			new PrefsPageChangeListener(this);
	
    /**
     * Registered in onResume for the refund and purchase actions and unregistered in onPause.
     */
    private BroadcastReceiver purchaseReceiver = new PurchaseReceiver(this);
	
	/**
	 * Passed to bindService in onCreate and to unbindService in onDestroy, tying the renderer
	 * binding to the activity's lifetime.
	 */
	private ServiceConnection rendererConnection = new RendererServiceConnection(this);

	/**
	 * Fills the theme list with the built-in theme first, then one entry for each activity found
	 * for the main action with the info category whose package starts with the theme prefix.
	 * Titles and package values are added in step, so entry i's title names value i. Example: a
	 * package ending in metro gets the localized metro name, while one ending in blue keeps blue
	 * as its title.
	 */
	private void setupThemePreferences() {
        List<String> titles = new ArrayList<String>();
        List<String> packages = new ArrayList<String>();
        
        titles.add(appContext.getString(R.string.theme_name_reg));
        packages.add("theme_type_reg");

		Context context = getApplicationContext();
        PackageManager pm = context.getPackageManager();
        Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
        mainIntent.addCategory(Intent.CATEGORY_INFO);
        mainIntent.addFlags(android.content.pm.PackageManager.MATCH_DEFAULT_ONLY);
        List<ResolveInfo> pkgAppsList = pm.queryIntentActivities( mainIntent, 0);
        for (ResolveInfo info : pkgAppsList) {
            // get package name and filter for our theme name
            String pkgName = info.activityInfo.packageName;
            String prefix = "com.selteza.android.theme.";
            if (pkgName.startsWith(prefix)) {
                // The title is the last package segment, e.g. "com.selteza.android.theme.metro"
                // gives "metro". Known segments are replaced by localized names.
                String title = pkgName.substring(pkgName.lastIndexOf('.') + 1);
                if (title.equalsIgnoreCase("metro")) {
                	title = appContext.getString(R.string.theme_name_metro);
                }
                else if (title.equalsIgnoreCase("light")) {
                    title = appContext.getString(R.string.theme_name_light);
                }
                titles.add(title);
                packages.add(pkgName);
            }
        }
        
		ListPreference musicPref = 
				(ListPreference) findPreference("theme_preference");
		musicPref.setEntries(titles.toArray(new String[0]));
		musicPref.setEntryValues(packages.toArray(new String[0]));
		musicPref.setOnPreferenceClickListener(preferenceClickListener);

		ListPreference queuePref =
				(ListPreference) findPreference("music_queue_preference");
		// Unlike the theme list, the queue list may be missing from the screen, so it only gets
		// the click listener when found.
		if (queuePref != null)
			queuePref.setOnPreferenceClickListener(preferenceClickListener);
	}

    /**
     * Removes the cloud category from the splash screen when it holds no preferences, so an empty
     * heading is not shown; nothing happens if either the screen or the category cannot be found.
     */
    private void pruneCloudPreferences(PreferenceScreen prefScreen)
    {
		PreferenceScreen splashScreen =
				(PreferenceScreen) prefScreen.findPreference("splashPreferences");
		
		Preference facebookPreference = prefScreen.findPreference("Login to Facebook");
		Preference picasaPreference = prefScreen.findPreference("Login to Picasa");
		Preference dropboxPreference = prefScreen.findPreference("Login to Dropbox");
		
		PreferenceCategory cloudPreference =
				(PreferenceCategory) prefScreen.findPreference("cloudRoot");
		
		if (splashScreen != null && cloudPreference != null) {
			if (cloudPreference.getPreferenceCount() == 0) {
				splashScreen.removePreference(cloudPreference);
			}
		}    	
    }
    
	/**
	 * With false, turns network rendering on or off to match the stored DLNARenderer setting,
	 * which defaults to true on devices reporting the com.google.android.tv feature. With true,
	 * asks the service to rename the device instead. Both paths do nothing while the renderer
	 * service is not yet connected.
	 */
	void updateRendererState(boolean mainRenderState) 
	{
		if(!mainRenderState) { 
			boolean isTV = getPackageManager().hasSystemFeature("com.google.android.tv");
			SharedPreferences tempPreferences =
		            PreferenceManager.getDefaultSharedPreferences(this);
			if(tempPreferences.getBoolean("DLNARenderer", isTV)){
				if (rendererService != null) 
					rendererService.enableRendererOnNetwork();
			}
			else 
			{
				if(rendererService != null)
					rendererService.disableRendererOnNetwork();
			}
			
		} 
		else if (rendererService != null) 
			rendererService.renameDevice();
		
	}
	
    /**
     * Applies a new theme by updating the theme handler and broadcasting the chosen theme package.
     * It then finishes the main activity and this page and starts a copy of the main activity's
     * intent, so that activity comes back with the new theme. If no main activity instance exists,
     * this page simply closes.
     */
    final void restartForTheme() {
    	// force theme handler update
    	ThemeHandler.getInstance(appContext).updateTheme();
    	
		// now recreate all single instance activities
    	Activity mainActivity = MainActivity.getInstance();
    	if (mainActivity == null) {
    		finish();
    		return;
    	}
    	
    	// The intent is copied before the main activity is finished, since that activity is
    	// relaunched from this copy afterwards.
    	Intent intent = new Intent(mainActivity.getIntent());
	    Logger.logDebug("intent: " + intent);

		Intent theIntent = new Intent("com.selteza.android.utils.theme.changed");
		String themePackage = ThemeHandler.getInstance(appContext).getThemePackage();
		theIntent.putExtra("theme_preference", themePackage);

		// broadcast the theme change
		appContext.sendBroadcast(theIntent);
		
		mainActivity.finish();
		finish();
		startActivity(intent);
	}
  
    /**
     * Takes care of shutting down or starting up the DLNA server
     * based on the user preference.
     */
    final void updateDlnaServerService() {
    	SharedPreferences preferences =
                PreferenceManager.getDefaultSharedPreferences(this);
    	// The server defaults to off, so an absent DLNAServer key stops the service.
    	if (preferences.getBoolean("DLNAServer", false))
		  	startService(new Intent(this, DLNAServer.class));
	  	else
			stopService(new Intent(this, DLNAServer.class));
	}
  
    /**
     * When the stored mode parses as unspecified, the default mode is written into the list and
     * shown as the summary, unless the default is itself unspecified, in which case the summary is
     * left unchanged. Any other mode just shows its entry text. setValue must come before
     * getEntry, which returns the entry matching the current value.
     */
    final void updateMusicQueueSummary() {
	 	ListPreference pref = 
	 			(ListPreference) findPreference("music_queue_preference");
	 	
	 	PlaylistMode mode = PlaylistMode.fromString(pref.getValue());
	 	if (mode == PlaylistMode.UNSPECIFIED_MODE) {
	 		if (PlaybackDefaults.defaultMode != PlaylistMode.UNSPECIFIED_MODE) {
	 			pref.setValue(PlaybackDefaults.defaultMode.toString());
	 			pref.setSummary(pref.getEntry());
	 		}
	 	} else {
	 		pref.setSummary(pref.getEntry());
	 	}
    }

    /**
     * Lets the store manager handle activity results first; anything it
     * does not handle goes to the superclass.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) 
    {
    	StoreManager storeManager = StoreManager.getInstance(this);
    	if (!storeManager.onActivityResult(requestCode, resultCode, data)) {
    		super.onActivityResult(requestCode, resultCode, data);
    	}
    }

    /**
     * Order matters here: the theme and, below API 11, the window background are applied before
     * super.onCreate so the activity's views use them, and the XML preferences are loaded after
     * it. The renderer binding starts first and is released in onDestroy.
     */
    public void onCreate(Bundle savedInstanceState) 
    {
    	appContext = getApplicationContext();
    	bindService(new Intent(this, MediaRendererService.class), 
    			rendererConnection, Context.BIND_AUTO_CREATE);

		// check for this run's theme, and set it
		int variantTheme = ThemeHandler.getInstance(getApplicationContext())
				.resolveVariantId(R.style.aViaPrefsTheme);
    	// A negative id is treated as no variant, so setTheme is skipped.
    	if (variantTheme >= 0) {
			setTheme(variantTheme);
		}

		BackgroundStrategy strategy = BackgroundStrategies.getStrategy();
		if (Build.VERSION.SDK_INT < 11) {
			strategy.setBackground(getWindow().getDecorView(), 
					R.drawable.background);
		}
    	
        super.onCreate(savedInstanceState);

        // load preferences
        addPreferencesFromResource(R.xml.prefs_page1);
        
        // get facebook connector
        libraryStore = com.selteza.android.facebook.FacebookConnector.getInstance(
        		getApplicationContext());
    }
    
	/**
	 * Unbinds after the superclass teardown, pairing with the bindService call in onCreate.
	 */
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		unbindService(rendererConnection);
	}
  
    /**
     * This is called when the settings screen loses focus
     */
    @Override
    public void onPause()
    {
    	super.onPause();
    	
		// unregister our preferences changed listener since we no longer care
		getPreferenceScreen().getSharedPreferences()
			.unregisterOnSharedPreferenceChangeListener(prefsChangeListener);
		
		try {
			unregisterReceiver(purchaseReceiver);
		} catch (IllegalArgumentException ex) {
			Logger.logInfo("IllegalArgumentException in unregisterReceiver: Receiver was not registered. " +
					"We must catch this exception as Android does not provide a means to test whether a receiver is registered.");
		}	
    }
  
    /**
     * Refreshes the preference states and summaries whenever the settings screen gains focus.
     */
    @Override
    public void onResume() {
      
    	Logger.logDebug("Called onResume");
        super.onResume();


        registerReceiver(purchaseReceiver, new IntentFilter("com.selteza.android.inapp.refunded"));
        registerReceiver(purchaseReceiver, new IntentFilter("com.selteza.android.inapp.PURCHASED"));
      
        // get preferences screen and save
        PreferenceScreen prefsScreen = getPreferenceScreen();
        SharedPreferences settings =
        		PreferenceManager.getDefaultSharedPreferences(this);
        
        // register our preferences changed listener for any preference changes
        prefsScreen.getSharedPreferences()
        		.registerOnSharedPreferenceChangeListener(prefsChangeListener);
    
        pruneCloudPreferences(prefsScreen);
        

        // initialize dropbox preferences
        CheckBoxPreference preferenceDropbox = 
        		(CheckBoxPreference) prefsScreen.findPreference("Login to Dropbox");
        preferenceDropbox.setOnPreferenceClickListener(
        		new DropboxPreferenceClickListener(this));
        // finishAuthentication runs on every resume because it comes first in the condition; the
        // toast appears only when it succeeds and a login was pending.
        if ((com.selteza.android.dropbox.DropboxManager.getInstance().finishAuthentication()) && (dropboxLoginPending))
        {
        	dropboxLoginPending = false;
	    	Toast myToast;
	  		myToast = Toast.makeText(appContext,R.string.dropbox_login, Toast.LENGTH_SHORT);
	  		myToast.show();
        }
        
        // The check box follows the manager's linked state rather than a stored preference.
        if (com.selteza.android.dropbox.DropboxManager.getInstance().isLinked())
        {
        	preferenceDropbox.setChecked(true);
        } 
        else
        {
        	preferenceDropbox.setChecked(false);
        }
        
        // initialize facebook preferences
        CheckBoxPreference facebookPreference = 
        		(CheckBoxPreference) prefsScreen.findPreference("Login to Facebook");
        facebookPreference.setChecked(settings.getBoolean("Login to Facebook", false));
        
        // In each pair of branches, the outcome depends only on whether the session is valid. A
        // valid session checks the box and marks Facebook linked, and an invalid one unchecks it
        // and marks a sync as pending. With no session at all, the box keeps the stored value set
        // just above.
        Boolean savedFacebookChecked = settings.getBoolean("Login to Facebook", false);

        if (libraryStore.getSession() != null) {

	        if (!savedFacebookChecked && !libraryStore.getSession().isSessionValid())
	        {
	        	facebookPreference.setChecked(false);
	        	facebookSyncPending = true;
	        }
	        else if (!savedFacebookChecked && libraryStore.getSession().isSessionValid())
	        {
	        	facebookPreference.setChecked(true);
	        	facebookLinked = true;
	        }
	        else if (savedFacebookChecked && !libraryStore.getSession().isSessionValid())
	        {
	        	facebookPreference.setChecked(false);
	        	facebookSyncPending = true;
	        }
	        else if (savedFacebookChecked && libraryStore.getSession().isSessionValid())
	        {
	        	facebookPreference.setChecked(true);
	        	facebookLinked = true;
	        }
        }
        
        // initialize picasa preferences
        try {
            // Class.forName checks that AsyncTask can be loaded; if it cannot, the Picasa box is
            // left untouched and an error is logged.
            Class.forName("android.os.AsyncTask");    	
	        AsyncTask<Void, Void, Boolean> picasaCheckMgr = 
	        		new PicasaAvailabilityTask(this);
	        CheckBoxPreference picasaPreference = 
	        		(CheckBoxPreference) prefsScreen.findPreference("Login to Picasa");
	        picasaPreference.setChecked(settings.getBoolean("Login to Picasa", false));
	        // The box shows the stored value but is disabled while the availability task runs in
	        // the background.
	        picasaPreference.setEnabled(false); 
        
	        picasaCheckMgr.execute();
	        
        } catch (ClassNotFoundException e) {
        	Logger.logError("Could not find asynctask class");
        }
        
        // dlna preferences       
        CheckBoxPreference dlnaServerPreference =
        		(CheckBoxPreference) prefsScreen.findPreference("DLNAServer");
        dlnaServerPreference.setChecked(settings.getBoolean("DLNAServer", false)); 
        
       // DLNARenderer defaults to true only on devices reporting the com.google.android.tv
       // feature, matching updateRendererState.
       boolean isTV = (getPackageManager().hasSystemFeature("com.google.android.tv"));
        
        CheckBoxPreference rendererPreference =
        		(CheckBoxPreference) prefsScreen.findPreference("DLNARenderer");
        rendererPreference.setChecked(settings.getBoolean("DLNARenderer", isTV));
        
        CheckBoxPreference wfPreference =
        		(CheckBoxPreference) prefsScreen.findPreference("WiFiLock");
        wfPreference.setChecked(settings.getBoolean("WiFiLock", false));
        
        CheckBoxPreference wkPreference =
        		(CheckBoxPreference) prefsScreen.findPreference("WakeLock");
        wkPreference.setChecked(settings.getBoolean("WakeLock", false));

        PreferenceScreen screen = 
        		(PreferenceScreen) prefsScreen.findPreference("splashPreferences");
        PreferenceCategory dlnaCategory = 
        		(PreferenceCategory) screen.findPreference("DLNAServices");
        CheckBoxPreference renderBootupPreference = 
        		(CheckBoxPreference) prefsScreen.findPreference("launchRendererAtBootup");
        // The launch-at-bootup option is kept only on those devices, where it defaults to true;
        // elsewhere it is removed from the DLNA category.
        if(appContext.getPackageManager().hasSystemFeature("com.google.android.tv")) 
          	renderBootupPreference.setChecked(settings.getBoolean("launchRendererAtBootup", 
          			PreferenceManager.getDefaultSharedPreferences(
          					appContext).getBoolean("launchRendererAtBootup", true))); 
        else if (renderBootupPreference != null)
        	dlnaCategory.removePreference(renderBootupPreference);
        
        EditTextPreference dlnaNamePreference =
        		(EditTextPreference) prefsScreen.findPreference("DLNAServerName");
        
        // The stored server name, or the default name when none is stored, fills both the edit
        // field and the summary.
        String name = settings.getString("DLNAServerName", getString(R.string.default_server_name));
        dlnaNamePreference.setText(name);
        dlnaNamePreference.setSummary(name);

        EditText serverNameText = dlnaNamePreference.getEditText();
        // Selecting all text on focus lets a new name replace the old one in a single step.
        serverNameText.setSelectAllOnFocus(true);
        
        // add stubhub set region action handler 
        PreferenceScreen locationScreen = 
        		(PreferenceScreen) this.findPreference("stubhub_location");
        // The location summary shows the stored region, or the all-regions string when none is
        // chosen.
        locationScreen.setSummary(settings.getString("choose_location_preference", getString(R.string.stubhub_all_regions)));
        
        // Add stubhub summary to date range
        ListPreference dateRangePreference = (ListPreference) findPreference("stubhub_date_range");
        // Example: a stored 1 gives the singular day suffix, and 7 gives the plural one; a missing
        // value is treated as 1.
        String keyValue = settings.getString("stubhub_date_range", "1");
        if (keyValue.equals("1"))
        	dateRangePreference.setSummary(keyValue + getString(R.string.stubhub_day));
        else
        	dateRangePreference.setSummary(keyValue + getString(R.string.stubhub_days));
        
        // add summary to slide durataion
        ListPreference slide = (ListPreference) findPreference("slide_duration");
        // Example: with nothing stored, the summary reads 5, a space and the seconds label.
        keyValue = settings.getString("slide_duration", "5");
        keyValue += " " + getString(R.string.seconds);
        slide.setSummary(keyValue);
        
        // add summary to slide transistion
        slide = (ListPreference) findPreference("slide_transition");
        // Each known transition key maps to a fixed index of the transition label array; an
        // unknown key leaves the summary unchanged.
        keyValue = settings.getString("slide_transition", "random");
        String [] trans = getResources().getStringArray(R.array.transition);
        if (keyValue.equals("random"))
        	slide.setSummary(trans[0]);
        if (keyValue.equals("photo_fade"))
        	slide.setSummary(trans[1]);
        if (keyValue.equals("photo_slide"))
        	slide.setSummary(trans[2]);
        if (keyValue.equals("photo_zoom"))
        	slide.setSummary(trans[3]);
         
        // add summary to view preference
        ListPreference view = (ListPreference) findPreference("view_preference");
        // The same mapping is used for the view mode, which defaults to GRID and so shows the
        // second label.
        keyValue = settings.getString("view_preference", "GRID");
        String [] views = getResources().getStringArray(R.array.view_preference_labels);
        if ("DEFAULT".equals(keyValue))
            view.setSummary(views[0]);
        if ("GRID".equals(keyValue))
            view.setSummary(views[1]);
        if ("LIST".equals(keyValue))
            view.setSummary(views[2]);
        if ("ORIENTATION".equals(keyValue))
            view.setSummary(views[3]);
         
        // Hide music queueing preference when 
        // it isn't available to the user
		ListPreference queuePref =
				(ListPreference) this.findPreference("music_queue_preference");
		
		// picks keeps both entries after retainAll, since each equals the true in musicFeatures.
		// Its size is then 2, so the queue summary is updated rather than the music category
		// removed.
		List<Boolean> picks = new ArrayList<Boolean>();
		picks.add(true);
		picks.add(true);
		List<Boolean> musicFeatures = new ArrayList<Boolean>();
		musicFeatures.add(true);
		picks.retainAll(musicFeatures);
		if (picks.size() > 1) {
			updateMusicQueueSummary();
		} else {
			// hide features
			PreferenceScreen splashScreen =
					(PreferenceScreen) prefsScreen.findPreference("splashPreferences");
			PreferenceCategory musicCategory = 
					(PreferenceCategory) splashScreen.findPreference("music_pref_category_key");
			if (musicCategory != null) {
				splashScreen.removePreference(musicCategory);
			}
		}
		
        Preference goProPreference = prefsScreen.findPreference("goPro");

        // The analytics flag and the go-pro entry depend on whether the picked value lies within
        // the fixed inclusive range. Inside it, the entry is removed from the general group;
        // outside it, the entry shows the first pro summary message.
        int keycode = PidManager.getInstance(appContext).pickPid(9);
		if (keycode >= 2130771968 && 
		        keycode <= 2130771983) {
            AnalyticsTracker.trackUpgradeStatus("PrefsPage1:onResume2", true);
            if (goProPreference != null) {
                PreferenceGroup preferenceCategory = (PreferenceGroup) prefsScreen.findPreference("general_key");
                preferenceCategory.removePreference(goProPreference);
            }
		} else {
            AnalyticsTracker.trackUpgradeStatus("PrefsPage1:onResume2", false);
            String[] messages = getResources().getStringArray(R.array.pro_summary);
            goProPreference.setSummary(messages[0]);
		}
        
        // Theme entries are rebuilt on each resume, so theme packages installed while the page was
        // paused appear.
        setupThemePreferences();
    }
    
    /**
     * The code that needs to be run on start for analytics
     */
    @Override
    public void onStart() {
        super.onStart();
        AnalyticsTracker.onActivityStart(this);
    }
    
    /**
    * The code that needs to be run on stop for analytics
    */
    @Override
    public void onStop() {
        super.onStop();
        AnalyticsTracker.onActivityStop(this);
    }
}
