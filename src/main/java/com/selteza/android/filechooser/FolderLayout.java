/*
 * Compound view that lists a folder's subfolders and subtitle files and reports clicks to a
 * FileChooserListener. loadDirectory rebuilds two parallel lists, displayNames for the adapter and
 * paths for opening, so one row position indexes both. handleItemClick opens readable folders in
 * place, reports unreadable ones through onFileError and passes files to onFileSelected. A second
 * list, genericList, holds fixed options whose clicked text goes to onOptionSelected. The
 * constructor loads the storage root at once, and the listener stays null until set, so every
 * callback is guarded.
 */
package com.selteza.android.filechooser;

import android.content.Context;
import android.os.Environment;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.selteza.android.logging.Logger;
import com.selteza.android.mediaplayer.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FolderLayout extends LinearLayout implements AdapterView.OnItemClickListener {
	Context context;
	private ListView fileList;
	private ListView genericList;
	private TextView pathView;
	
	private List<String> displayNames = null;
	private List<String> paths = null;
	/**
	 * Start folder and target of the first row in any other folder.
	 */
	private String rootPath = Environment.getExternalStorageDirectory().getPath();

	FileChooserListener listener;

	public FolderLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context; 

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.folderview, this);

		this.pathView = (TextView) findViewById(R.id.filechooser_path);
		this.fileList = (ListView) findViewById(R.id.filechooser_list);
		this.genericList = (ListView) findViewById(R.id.generic_listview);
		// Only the options list is wired here; fileList gets its listener each time setItemList
		// installs an adapter.
		genericList.setOnItemClickListener(this);

		loadDirectory(rootPath, fileList);
	}

	/* ***************************************************
	 * Assembles a list of "displayNames" for the listview and
	 * a list of "paths" used when actually opening the files.
	 * 
	 * Only folders and subtitle files (.srt, .ssa, .smi,
	 * .sami, .sub) are listed. Outside the root, entries for
	 * the root and the parent folder come first.
	 ****************************************************/
	private void loadDirectory(String path, ListView view){
		pathView.setText(path);

		displayNames = new ArrayList<String>();
		paths = new ArrayList<String>();

		File dir = new File(path);
		File[] files = dir.listFiles();

		// Plain string equality, so a differently written path to the root still gets the
		// navigation rows.
		if(!path.equals(rootPath))
		{
			displayNames.add(rootPath);
			paths.add(rootPath);

			displayNames.add("../");
			// At the file system top getParent() is null, so "../" reloads the same folder.
			paths.add(dir.getParent() != null ? dir.getParent() : path);	
		}

		// listFiles() returns null for missing or unlistable folders
		if (files != null) {
			for(int i=0; i < files.length; i++)
			{
				File file = files[i];

				if(file.isDirectory()){		
					paths.add(file.getPath());
					displayNames.add(file.getName() + "/");
				}
				else { 
					String name = file.getName();
					try { 
						// A name without a dot makes lastIndexOf return -1 and substring throw,
						// and the catch then skips the file; "movie.SRT" yields ".SRT", which
						// matches case-insensitively.
						String ext = name.substring(name.lastIndexOf(".")); 
						if (ext.equalsIgnoreCase(".srt")) { paths.add(file.getPath());
							displayNames.add(file.getName()); }


						if (ext.equalsIgnoreCase(".ssa")) { paths.add(file.getPath());
							displayNames.add(file.getName()); }


						if (ext.equalsIgnoreCase(".smi") || ext.equalsIgnoreCase(".sami")) { paths.add(file.getPath());
							displayNames.add(file.getName()); }

						if (ext.equalsIgnoreCase(".sub")) { paths.add(file.getPath());
							displayNames.add(file.getName()); }
						
					}
					catch (Exception e) {
						//filename has no ext so ignore it.
					}

				}
			}
		}
		setItemList(displayNames);
	}

	public void handleItemClick(ListView parent, View v, int position, long id)
	{
		if (parent == fileList) {
			// Rows and paths line up because both lists are filled in the same order.
			File file = new File(paths.get(position));

			if (file.isDirectory())
			{
				if(file.canRead()) {
					loadDirectory(paths.get(position), parent);
				} else {
					if (listener != null) listener.onFileError(file);
				}
			}
			else
			{
				if (listener != null) listener.onFileSelected(file);
			}   
		} else if (parent == genericList) {
			if (listener != null) {
				try {
					// A failing cast or listener is only logged, so the click never crashes the
					// view.
					listener.onOptionSelected((String)parent.getAdapter().getItem(position));
				} catch (Exception e) {
					Logger.logError("Ignored Error in onListItemClick genericListView", e);
				}
			}
		}
	};

	/**
	 * Forwards clicks on either list to handleItemClick.
	 */
	@Override public void onItemClick(AdapterView<?> adapter, View v, int position, long id) {
		handleItemClick((ListView)adapter, v, position, id);
	}

	public void setDir(String dir){
		loadDirectory(dir, fileList);
	}

	public void setFileChooserListener(FileChooserListener folderItemListener) {
		this.listener = folderItemListener;
	}
	
	public void setItemList(List<String> list) {
	    ArrayAdapter<String> adapter = 
	        new ArrayAdapter<String>(context, R.layout.folderview_list_cell, list);
	    // Each load installs a fresh adapter, so only the current folder is shown.
	    this.fileList.setAdapter(adapter);
	    this.fileList.setOnItemClickListener(this);
	}

}
