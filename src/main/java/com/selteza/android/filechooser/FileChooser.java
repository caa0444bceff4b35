/*
 * Base activity for choosing a file from a folder list, with the chosen file handled by subclasses
 * through the FileChooserListener callbacks. onCreate applies the preferences theme and, below
 * Honeycomb, the shared background, then inflates the folder layout, stretches the window to full
 * height and registers itself as the layout's listener. The starting folder comes from the
 * "video_path_dir" extra, or else the external storage root. The "video_path_abs" extra is kept in
 * videoPath for subclasses to pass along with the chosen file.
 */
package com.selteza.android.filechooser;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.WindowManager;

import com.selteza.android.background.BackgroundStrategies;
import com.selteza.android.background.BackgroundStrategy;
import com.selteza.android.drawable.ThemeHandler;
import com.selteza.android.mediaplayer.R;
import com.selteza.android.mediaplayer.ui.activities.MainActivity;

public abstract class FileChooser extends Activity implements FileChooserListener {
	FolderLayout folderLayout;
	
	String videoPath = null;
		
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		
		// Apply the preferences theme variant, if one is available
		int themeVariant = ThemeHandler.getInstance(MainActivity.getAppContext()).resolveVariantId(R.style.aViaPrefsTheme);

		// Only a non-negative id is applied, and it must be set before the content view is
		// inflated for the views to pick it up.
		if (themeVariant >= 0) setTheme(themeVariant);
		
		//Code to match the background of the activity to the main activity
		BackgroundStrategy strat = BackgroundStrategies.getStrategy();
    	if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
    		strat.setBackground(getWindow().getDecorView(), R.drawable.background);
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.folders);
		
		WindowManager.LayoutParams params = new WindowManager.LayoutParams();
		// Copying the current attributes first means only the height changes.
		params.copyFrom(getWindow().getAttributes());
		params.height = WindowManager.LayoutParams.MATCH_PARENT;
		getWindow().setAttributes(params);
		
		
		folderLayout = (FolderLayout)findViewById(R.id.localfolders);
		folderLayout.setFileChooserListener(this);
		
		String startDir = getIntent().getStringExtra("video_path_dir");
		videoPath = getIntent().getStringExtra("video_path_abs");
		
		if (startDir != null) {
			
			folderLayout.setDir(startDir);
			
		} else {
			
			/* .. Fall back to the external storage root */
			folderLayout.setDir(Environment.getExternalStorageDirectory().getPath());
			
		}

	}	
}
