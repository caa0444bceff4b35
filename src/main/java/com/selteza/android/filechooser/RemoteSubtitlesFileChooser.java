/*
 * Subtitle chooser variant that converts the chosen file to VTT in the background rather than
 * registering it as it is. A "loading" broadcast carries the chosen file's path, the conversion
 * runs off the main thread, and the "loaded" broadcast carries the converted file's absolute path.
 * The activity finishes right after starting the task, so the task sends its broadcasts through
 * the application context.
 */
package com.selteza.android.filechooser;

import android.content.Intent;
import android.os.AsyncTask;

import com.selteza.android.logging.Logger;
import com.selteza.android.p.subtitle.SubtitleManager;

import java.io.File;

public class RemoteSubtitlesFileChooser extends SubtitlesFileChooser {
	
	@Override
	public void onFileSelected(File file) {
		try {
		    // If the AsyncTask class cannot be found, only a warning is logged, no conversion
		    // starts, and the activity still finishes.
		    Class.forName("android.os.AsyncTask");
		    new RemoteSubtitleLoadTask(videoPath, file).execute();
		} catch(ClassNotFoundException e) {
		    Logger.logWarning("Could not find asynctask class");
		}
		finish();
	}
	
	private class RemoteSubtitleLoadTask extends AsyncTask<Void, Void, Void>
	{
		File file = null;
		String videoPath = null;
		File subtitleFile = null;
		
		public RemoteSubtitleLoadTask(String videoPath, File file)
		{
			this.videoPath = videoPath;
			this.file = file;
		}
		protected Void loadSubtitle(Void... params)
		{
			subtitleFile = SubtitleManager.getInstance().convertToVtt(file, videoPath);
		    return (null);
		}
		
		protected void broadcastLoaded(Void in)
		{
			Intent i = new Intent("com.selteza.android.subtitle.loaded");
		    i.putExtra("subtitle_file_name", subtitleFile.getAbsolutePath());
		    getApplicationContext().sendBroadcast(i);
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
		    i.putExtra("subtitle_file_name", file.getAbsolutePath());
		    getApplicationContext().sendBroadcast(i);
		}
	}
}
