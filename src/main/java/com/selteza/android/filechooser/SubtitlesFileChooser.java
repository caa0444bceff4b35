/*
 * Activity for picking a subtitle file for the current video or turning subtitles off. onCreate
 * shows the separator views, fills the options list from a string array and hides it; choosing an
 * option broadcasts a disable intent and closes. Choosing a file starts a background task that
 * broadcasts "loading" with the path, registers the file with the subtitle manager for videoPath,
 * then broadcasts "loaded", while the activity finishes at once. onFileError shows a dialog with a
 * single OK button naming the file that could not be read.
 */
package com.selteza.android.filechooser;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.selteza.android.background.BackgroundStrategies;
import com.selteza.android.background.BackgroundStrategy;
import com.selteza.android.logging.Logger;
import com.selteza.android.mediaplayer.R;
import com.selteza.android.p.subtitle.SubtitleManager;

import java.io.File;

public class SubtitlesFileChooser extends FileChooser {
	ListView optionsList = null;
	
	public void populateOptions()
	{
		String[] options = getResources().getStringArray(R.array.disable_subtitle);

		ArrayAdapter<String> optionsAdapter = 
	        new ArrayAdapter<String>(getApplicationContext(), R.layout.folderview_list_cell, options);
		optionsList.setAdapter(optionsAdapter);
	}
	
	@Override
	public void onFileError(File file)
	{
		// The file name sits between two string resources that together form the message.
		String dialogText = getResources().getString(R.string.filechooser_subtitle_file_cannot_load_1) + 
				file.getName() + 
				getResources().getString(R.string.filechooser_subtitle_file_cannot_load_2);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(dialogText)
		.setPositiveButton(getResources().getString(R.string.ok), new DismissClickListener(this)).show();
				
	}
	
	@Override
	public void onOptionSelected(String option) {
	    // The option's text is ignored, so every option disables subtitles.
	    getApplicationContext().sendBroadcast(new Intent("com.selteza.android.subtitle.disable"));
	    finish();
	}

	@Override
	public void onFileSelected(File file) {
		try {
		    Class.forName("android.os.AsyncTask");
		    // The task outlives the finish() below, which is why its callbacks use the application
		    // context.
		    new SubtitleLoadTask(videoPath, file.getAbsolutePath()).execute();
		} catch(ClassNotFoundException e) {
		    Logger.logWarning("Could not find asynctask class");
		}

		finish();
	}
	
	class SubtitleLoadTask extends AsyncTask<Void, String, Void>
	{
		String path = null;
		String videoPath = null;
		
		public SubtitleLoadTask(String videoPath, String path)
		{
			this.videoPath = videoPath;
			this.path = path;
		}
		protected Void loadSubtitle(Void... params)
		{
			
			
			SubtitleManager.getInstance().registerExternal(new File(path), videoPath);
			
		    return (null);
		}
		
		protected void broadcastLoaded(Void in)
		{
		    // Unlike the loading broadcast, this one carries no file name.
		    getApplicationContext().sendBroadcast(new Intent("com.selteza.android.subtitle.loaded"));
		}

		@Override
		protected Void doInBackground(Void... params){
			return loadSubtitle(params);
		}

		@Override
		protected void onPostExecute(Void in)
		{
			broadcastLoaded(in);
		}

		@Override
		protected void onPreExecute()
		{
			Intent i = new Intent("com.selteza.android.subtitle.loading");
		    i.putExtra("subtitle_file_name", path);
		    getApplicationContext().sendBroadcast(i);
		    
		    try {
		      File localFile = new File(path);
			  String name = localFile.getName();
		    }
		    catch (Exception e)
		    {
		    	Logger.logError("Ignored Error in CheckForSubtitleFiles", e);
		    }
		}
	}
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The base onCreate inflates the layout, so the lookups below only work after it.
		super.onCreate(savedInstanceState);
		optionsList = (ListView)findViewById(R.id.generic_listview);
		TextView titleBar = (TextView) findViewById(R.id.seperator_line_1);
		TextView slash = (TextView) findViewById(R.id.seperator_line_2);
		BackgroundStrategy strat = BackgroundStrategies.getStrategy();
		
		// Each view is null-checked so the activity still starts when the layout lacks it.
		if (optionsList != null) { 
			strat.setBackground(optionsList, R.drawable.btn_background);
			optionsList.setVisibility(View.GONE);
			//Populate the options
			populateOptions();
		}
		
		if (titleBar != null)
			titleBar.setVisibility(View.VISIBLE);
		if (slash != null)
			slash.setVisibility(View.VISIBLE);
		
		this.setTitle(getResources().getString(R.string.subtitle_file_chooser_title));
	}

}
