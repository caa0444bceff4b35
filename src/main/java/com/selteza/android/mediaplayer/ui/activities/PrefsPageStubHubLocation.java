/*
 * Lets the user pick a location region from a sectioned, checkable list, and offers a static
 * lookup of the region nearest the device. On create, it copies the shared region records into a
 * grouped list and builds one row adapter per group under a section header. It then sets the
 * result as the list adapter with a click listener. A row shows a check mark only when its text
 * equals the stored location preference. A region's weight and score serve as latitude and
 * longitude when measuring distance.
 */
package com.selteza.android.mediaplayer.ui.activities;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.TextView;

import com.selteza.android.analytics.AnalyticsTracker;
import com.selteza.android.background.BackgroundStrategies;
import com.selteza.android.background.BackgroundStrategy;
import com.selteza.android.constants.MediaConstants;
import com.selteza.android.webdata.GroupedList;
import com.selteza.android.webdata.Keyed;
import com.selteza.android.webdata.PipeRecord;
import com.selteza.android.webdata.SectionedAdapter;
import com.selteza.android.logging.Logger;
import com.selteza.android.mediaplayer.R;
import com.selteza.android.drawable.ThemeHandler;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class PrefsPageStubHubLocation extends PreferenceActivity {
    
	SharedPreferences prefs = null;
	String[] regionNames = new String[78];
	GroupedList<PipeRecord> regionList = new GroupedList<PipeRecord>();
	
	/**
	 * Returns the name of the region closest to the last known location from the best enabled
	 * provider. It returns null when there is no last known location or when any step throws. Only
	 * strictly smaller distances replace the current best, so on a tie the first region in
	 * enumeration order wins.
	 */
	public static String findNearestRegion(Context context)
	{
		float minDistance = Float.MAX_VALUE;
		try
		{
			LocationManager locationManager =
					(LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
			String provider = locationManager.getBestProvider(MediaConstants.locationCriteria, true);
			Location deviceLocation = null;
			double lat;
			double lon;
			try {
				deviceLocation = 
						locationManager.getLastKnownLocation(provider);
				
				if (deviceLocation != null)
				{
					lat = deviceLocation.getLatitude();
					lon = deviceLocation.getLongitude();
					// distanceBetween writes the distance in metres into element 0 and the
					// bearings into 1 and 2, so the array needs three slots.
					float results[] = new float[3];
					String currentNearest = null;
					
					for (Enumeration<PipeRecord> regionEnum = 
							MediaConstants.regions.elements(); regionEnum.hasMoreElements();) {
						PipeRecord myRegion = regionEnum.nextElement();
						Location.distanceBetween(lat, lon, myRegion.getWeight(), myRegion.getScore(), results);
						if (minDistance > results[0])
						{
							minDistance = results[0];
							currentNearest = myRegion.getName();
						}
					}
					return currentNearest;
				}
				
			} catch (IllegalArgumentException e) {
				Logger.logError("Caught Exception", e);
			}
		}
		catch (Exception e) {
			Logger.logError("Caught Exception", e);
		} 
		
		return null;
	}
	
	/**
	 * Builds one section per map entry, titled by the entry's key, with a row adapter over that
	 * entry's list. Section order follows the map's iteration order, and an empty map yields an
	 * adapter with no sections.
	 */
	public <T extends Keyed> SectionedAdapter buildRegionAdapter(Map<String, ArrayList<T>> items)
	{
        Iterator<Map.Entry<String, ArrayList<T>>> sectionIterator = items.entrySet().iterator();
        SectionedAdapter adapter = new SectionedAdapter(this);
        List<T> sectionRegions = new ArrayList<T>();
        
        while (sectionIterator.hasNext())
        {
        	Map.Entry<String, ArrayList<T>> section = sectionIterator.next();
        	sectionRegions = section.getValue();
        	adapter.addSection(section.getKey(), new RegionRowAdapter<T>(this, (ArrayList<T>) sectionRegions));
        }
        return adapter;
	}

	/**
	 * Adapter over one section's regions. It keeps its own reference to the list so getView can
	 * read items by position, and it reads the enclosing activity's prefs, so onCreate must set
	 * prefs before any row is drawn.
	 */
	public class RegionRowAdapter<T> extends ArrayAdapter<T>
	{
		private ArrayList<T> regionItems;

		public RegionRowAdapter(Context context,
				ArrayList<T> objects) {
			super(context, android.R.layout.simple_list_item_checked,
					objects);
			this.regionItems = objects;
		}
		
		public View getView(int position, View convertView, ViewGroup parent)
		{
			View  view = null;
			TextView textView;
			// rows use different layouts and texts, so each is inflated afresh
        	if (regionItems.get(position).toString()
        			.equals(prefs.getString("choose_location_preference", 
        					getString(R.string.stubhub_all_regions)))) {
        		view = getLayoutInflater().inflate(R.layout.location_row, parent, false);
        		textView = (TextView)view;
        		textView.setText(regionItems.get(position).toString());
        		((CheckedTextView)view).setChecked(true);
        	}
        	
            // A null view here means the row did not match the saved location, so the layout
            // without a check mark is used.
            if (view == null) {
            	view = getLayoutInflater().inflate(R.layout.location_row_without_checkmark, parent, false);
            	textView = (TextView)view;
            	textView.setText(regionItems.get(position).toString());
            }
	        
			return view;
		}
	}
    
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
		// check for this run's theme
		int variantTheme = ThemeHandler.getInstance(getApplicationContext()).resolveVariantId(
				R.style.aViaPrefsTheme);
    	if (variantTheme >= 0)
    		setTheme(variantTheme);

		BackgroundStrategy strategy = BackgroundStrategies.getStrategy();
		if (Build.VERSION.SDK_INT < 11) {
			strategy.setBackground(getWindow().getDecorView(), R.drawable.background);
		}
    	
		prefs =
        		PreferenceManager.getDefaultSharedPreferences(this);
		
    	// The title appends the saved location, or the all-regions string when none has been
    	// chosen.
    	setTitle(getString(R.string.stubhub_choose_location) + 
    			prefs.getString("choose_location_preference", getString(R.string.stubhub_all_regions)));

    	super.onCreate(savedInstanceState);
         
         
         // Regions are loaded before the adapter is built, since buildRegionAdapter reads its
         // groups from regionList.
         loadRegions();
         
         SectionedAdapter adapter = buildRegionAdapter(regionList.getKey());
         
		 setContentView(R.layout.choose_location_main);
         getListView().setAdapter(adapter);
         getListView().setOnItemClickListener(new LocationItemClickListener(this));
         LocationManager locationManager =
 				(LocationManager) this.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
 		 locationManager.getBestProvider(MediaConstants.locationCriteria, true);
    }
    
    
    /**
     * Adds every record from the shared region table to regionList in enumeration order; a second
     * call would add them all again, since the list is not cleared first.
     */
    public void loadRegions()
    {
    	for (Enumeration<PipeRecord> regionEnum = 
   			 MediaConstants.regions.elements(); 
    			regionEnum.hasMoreElements();) 
    	{
    		PipeRecord myRegion = regionEnum.nextElement();
    		regionList.add(myRegion);
    	}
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
