/*
 * Sends usage events, screen views, activity start/stop, purchases and uncaught crashes to Google
 * Analytics through static methods that share one GoogleAnalytics instance and one Tracker.
 * initialize must run first: it creates both, puts a crash reporter in front of the thread's
 * default handler, and reports screen resolution and OS version. Until then, the guarded methods
 * return silently because they check that both fields are non-null. Each event helper builds a hit
 * with MapBuilder, using fixed category and action strings plus the caller's label and value, and
 * sends it on the shared tracker.
 */
package com.selteza.android.analytics;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.util.Log;

import java.lang.Thread.UncaughtExceptionHandler;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.ExceptionParser;
import com.google.analytics.tracking.android.ExceptionReporter;
import com.google.analytics.tracking.android.GAServiceManager;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.selteza.android.logging.Logger;

/***********************************************************************************************************************
 * class used to start the Google analytics tracking
 * 
 */
public class AnalyticsTracker
{

   /**
    * Property ID passed to getTracker in initialize; every hit from this class goes to the tracker
    * created for it.
    */
   private static final String UID_KEY = "UA-00000000-0";
   /**
    * Master switch tested first by most public methods; when false, initialize does nothing, so
    * the guarded methods also stay silent.
    */
   private static boolean enabled = true;
   /**
    * Both stay null until initialize runs; the guarded methods test both before sending anything.
    */
   private static GoogleAnalytics analyticsInstance = null;
   private static Tracker tracker = null;

   /**
    * Passed to trackTransaction, where the constant's name becomes the transaction's affiliation.
    */
   public enum Store{ AMAZON, GOOGLE_PLAY};

   /*
    * Returns the OS version.
    */
   private static String getOsVersion() {
         return Build.VERSION.RELEASE;
   }
   
   /**
    * reports the start of an activity to the tracker
    * 
    * @param activity
    */
   public static void onActivityStart(Activity activity)
   {
      if (enabled)
      {
         // EasyTracker is looked up per call from the activity, but the call is skipped unless
         // initialize has already created the shared tracker.
         if (analyticsInstance != null && tracker != null)
         {
            EasyTracker.getInstance(activity).activityStart(activity);
         }
      }
   }// end onActivityStart method

   /* Initializes the Analytics tracker
    * @param context
    * @param screenResolution 
    */
   public static void initialize(Context context, String screenResolution){
      if(enabled){

         // getInstance and getTracker are called again on each initialize, replacing the static
         // fields the other methods read.
         analyticsInstance = GoogleAnalytics.getInstance(context);
         tracker = analyticsInstance.getTracker(UID_KEY);

         //Add Uncaught Exception tracking
         UncaughtExceptionHandler myHandler = new ExceptionReporter(tracker, GAServiceManager.getInstance(), Thread.getDefaultUncaughtExceptionHandler(), context);
         ((ExceptionReporter)myHandler).setExceptionParser(new StackTraceParser());

         // The reporter holds the default handler captured before this replacement, so a crash is
         // reported and then still passed on to that earlier handler; StackTraceParser supplies
         // the description text.
         Thread.setDefaultUncaughtExceptionHandler(myHandler);
         
         String osVersion = getOsVersion();
         
         // Configuration events use value 0; the data is carried only in the label, such as the
         // resolution string the caller passes.
         tracker.send((MapBuilder.createEvent("Configuration", "ScreenResolution", screenResolution, 0L).build()));
         tracker.send((MapBuilder.createEvent("Configuration", "OSVersion", osVersion, 0L).build()));
         
      }// end if(enable...
   }

   /**
    * handles reporting of the event types that occur on each screen
    * 
    * @param category
    * @param action
    * @param label
    * @param value
    */
   public static void trackEvent(String category, String action, String label,
         long value)
   {
      if (enabled)
      {
         if (analyticsInstance != null && tracker != null)
         {
           // Generic path: the caller's four arguments map straight onto category, action, label
           // and value.
           tracker.send((MapBuilder.createEvent(category, action, label, value)).build());
         }
      }
   }// end trackEvent method

   /**
    * does nothing; events passed here are not reported
    * 
    * @param category
    * @param action
    * @param label
    * @param value
    */
   private static void sendEvent(String category, String action, String label,
         long value)
   {
   }// end sendEvent method

   public static void trackDlnaSource(String sDlnaSourceType){
	   if (enabled){
	         if (analyticsInstance != null && tracker != null){
	        	 // A null source type is dropped rather than sent as an empty label.
	        	 if (sDlnaSourceType != null){
	           		tracker.send((MapBuilder.createEvent("Sources","DLNA Source Type", sDlnaSourceType, (long)0)).build()); 
	        	 }
	         }
	   }
   }
   
   public static void trackDlnaError(String error){
	   if (enabled){
	         if (analyticsInstance != null && tracker != null){
	        	 if (error != null){
	           		tracker.send((MapBuilder.createEvent("Sources","DLNA Error", error, (long)0)).build()); 
			     	
	        	 }
	         }
	   }
   }
   
   public static void trackFileExtension(String url){
	   if (enabled){
	         if (analyticsInstance != null && tracker != null){
	        	 if (url != null){
	        		 try{
	              		// Keeps the text after the last dot: "song.mp3" gives "mp3"; with no dot,
	              		// lastIndexOf returns -1, so the substring starts at 0 and the whole URL
	              		// is sent.
	              		String extension = url.substring(url.lastIndexOf(".")+1, url.length());
	                		tracker.send((MapBuilder.createEvent("Error","FileExtension", extension, (long)0)).build());
	        		 }
	        		 catch (Exception e){
	        			 // Failures are only logged, never rethrown, so tracking cannot interrupt
	        			 // the caller.
	        			 Logger.error(e != null && e.getMessage() != null ? e.getMessage(): "Exception was null");
	        		 }
	        	 }
	         }
	   }
   }
   
   public static void trackCollectionSaved(String side, int number){
	   if (enabled){
	         if (analyticsInstance != null && tracker != null){
	        	 if (side != null){
	           		// The side becomes the action, the label is always "Saved", and the count is
	           		// widened to long as the event value.
	           		tracker.send((MapBuilder.createEvent("Collection", side, "Saved", Long.valueOf(number))).build()); 
			     	
	        	 }
	         }
	   }   
   }

   
   public static void trackClick(String category, String side){
	   if (enabled){
	         if (analyticsInstance != null && tracker != null){
	           		// Unlike the DLNA helpers, side is not null-checked before being used as the
	           		// label.
	           		tracker.send((MapBuilder.createEvent(category ,"Click", side, (long)0)).build());  
	   	   }
	   }
   }
   
   public static void trackNonSearchableSource(String sourceType){
	   if (enabled){
	         if (analyticsInstance != null && tracker != null){
	        	 Logger.debug("sourceType",sourceType);
	           		tracker.send((MapBuilder.createEvent("Non Searchable Sources","DLNA Source Type", sourceType, (long)0)).build()); 
	   	   }
	   }
   }
   
   /**
    * logs a message to the Analytics service for debugging purpose
    * @param category
    * @param debugMessage
    */
   public static void logDebug(String category, String debugMessage){
	   if (enabled){
	         if (analyticsInstance != null && tracker != null && category != null && debugMessage != null){
	           		tracker.send((MapBuilder.createEvent("DebugLog", category, debugMessage, (long)0)).build());  
	   	   }   
	   }
   }
   
   /**
    * Tracks a screen view and assigns a name to the screen.
    * @param screenName Name of the screen.
    */
   public static void trackScreen(String screenName) {
	   if (enabled) {
		   if (analyticsInstance != null && tracker != null) {
			   // "&cd" is the screen-name field; set on the tracker, it stays there and is sent
			   // with this app view and with later hits.
			   tracker.set("&cd", screenName);
			   tracker.send(MapBuilder.createAppView().build());
		   }
	   }
   }


   /**
    * builds the description of an uncaught exception reported to Google Analytics
    * 
    */
   public static class StackTraceParser implements ExceptionParser
   {
      @Override
      public String getDescription(String threadName, Throwable t)
      {
         // The full stack trace is appended, so the description holds the thread name plus every
         // frame, not just the message.
         return "Thread: " + threadName + ", Exception: "
               + Log.getStackTraceString(t);
      }// end getDescription method
   }// end StackTraceParser class
   
   /**
    * reports the stop of an activity to the tracker
    * 
    * @param activity
    */
   public static void onActivityStop(Activity activity)
   {
      if (enabled)
      {
         if (analyticsInstance != null && tracker != null)
         {
            // Counterpart to onActivityStart and guarded the same way.
            EasyTracker.getInstance(activity).activityStop(activity);
         }
      }
   }// end onActivityStop method
   
   public static void trackTransaction(String transactionId, Store store, double total, double tax,
           String currency, String itemName, String itemSku, double itemPrice)
   {
       // Logs every argument before sending, with the doubles formatted by %f.
       Logger.info(String.format("Track Transaction = %s  %s, %f, %f, %s, %s, %s, %f ", transactionId, store, total, tax, currency,
               itemName, itemSku, itemPrice));
       // Transaction hit with shipping fixed at 0.0 and the Store name as affiliation.
       tracker.send((MapBuilder.createTransaction(transactionId, store.toString(), total, tax, 0.0, currency).build()));
       // One item hit with quantity 1 and an empty category, linked to the transaction by the same
       // transactionId.
       tracker.send((MapBuilder.createItem(transactionId, itemName, itemSku, "", itemPrice, 1L, currency).build()));
   }
   
   public static void trackUpgradeStatus(String status, Boolean activated)
   {
	   if (enabled)
	      {
	         if (analyticsInstance != null && tracker != null)
	         {
	        	Logger.debug("passedToString", activated.toString());
	        	// The status becomes the action and the flag's text ("true" or "false") the label.
	        	sendEvent("changedUpgradeStatus", status, activated.toString(), 0);
	         }
	      }		   
   }
   
}// end AnalyticsTracker class
