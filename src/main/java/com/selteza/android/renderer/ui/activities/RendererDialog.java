/*
 * Lists renderer devices from the DeviceManager singleton in a dialog and returns the picked name
 * to the caller. The adapter is backed by the renderers list, which is rebuilt in place on the UI
 * thread on resume and after every add, remove or change callback; callbacks only reach this
 * activity between onResume and onPause, while it is the registered listener. A selection returns
 * result 8 with "renderer_title" plus the caller's remaining extras; otherwise the result is 7.
 * Starting a refresh cancels the previous RefreshListViewTask, and only the newest is kept.
 */
package com.selteza.android.renderer.ui.activities;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.selteza.android.R;
import com.selteza.android.background.BackgroundStrategies;
import com.selteza.android.background.BackgroundStrategy;
import com.selteza.android.custom.activities.DialogActivity;
import com.selteza.android.drawable.ThemeHandler;
import com.selteza.android.rmms.device.DeviceManager;
import com.selteza.android.rmms.device.Identifiable;
import com.selteza.android.rmms.device.RendererListener;

import java.util.ArrayList;
import java.util.List;

public class RendererDialog extends DialogActivity implements RendererListener {
	private ArrayAdapter<String> adapter;
	/**
	 * Backing list of the adapter; it is only changed on the UI thread, followed by
	 * notifyDataSetChanged.
	 */
	List<String> renderers = new ArrayList<String>();
	/**
	 * Scratch list filled from the registry, then copied into renderers.
	 */
	List<String> clonedRenderers = new ArrayList<String>();
	Bundle passedInExtras = null;
	RefreshListViewTask refreshListViewTask = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		int dialogTheme = ThemeHandler.getInstance(getApplicationContext()).resolveVariantId(R.style.aViaDialogTheme);
		if(dialogTheme >= 0)
			setTheme(dialogTheme);
		BackgroundStrategy skin = BackgroundStrategies.getStrategy();
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
			skin.setBackground(getWindow().getDecorView(), R.drawable.background);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.renderer_dialog);
		passedInExtras = getIntent().getExtras();
		if (passedInExtras == null)
			passedInExtras = new Bundle();
		  
		// Defaults to fullscreen; the key is removed so it is not copied back into the result
		// extras.
		boolean fullScreen = passedInExtras.getBoolean("fullscreen", true);
		passedInExtras.remove("fullscreen");
		if (fullScreen)
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		adapter = new ArrayAdapter<String>(this, R.layout.renderer_dialog_row, renderers);
		setListAdapter(adapter);
		getListView().setFocusable(true);
		getListView().setFocusableInTouchMode(true);
		getListView().requestFocus();
		// Default result 7 stands until an item is chosen.
		setResult(7);
	}

	@Override
	public void onResume() {
		super.onResume();
		DeviceManager.getInstance(false).setDeviceListener(this);
		updateRendererDialogAdapter();
	}

	@Override
	public void onPause() {
		super.onPause();
		DeviceManager.getInstance(false).setDeviceListener((RendererListener) null);
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		String rendererNameValue = adapter.getItem(position);
		Intent data = new Intent();
		data.putExtra("renderer_title", rendererNameValue);
		if (passedInExtras != null)
			data.putExtras(passedInExtras);
		// Result 8 marks a selection; the caller's extras travel back with the chosen name.
		setResult(8, data);
		finish();
	}

	@Override
	public void onBackPressed() {
		Intent intent = new Intent();
		setResult(7, intent);
		finish();
	}

	@Override
	public void onRendererAdded(Identifiable device) {
		executeRefreshListTask();
	}

	@Override
	public void onRendererRemoved(Identifiable device) {
		executeRefreshListTask();
	}

	@Override
	public void onRendererChanged(Identifiable device) {
		executeRefreshListTask();
	}

	private void executeRefreshListTask() {
		if (refreshListViewTask != null) {
			// Cancelling stops an older scan from overwriting newer data; a cancelled AsyncTask
			// runs onCancelled instead of onPostExecute.
			refreshListViewTask.cancel(true);
		}
		refreshListViewTask = new RefreshListViewTask();
		refreshListViewTask.execute();
	}

	private void updateRendererDialogAdapter() {
		// A pending task is cancelled so its older snapshot cannot replace the list built here.
		if (refreshListViewTask != null) {
			refreshListViewTask.cancel(true);
		}

		DeviceManager deviceRegistry = DeviceManager.getInstance(false);

		clonedRenderers.clear();
		for (Identifiable d : deviceRegistry.getDevices()) {
			clonedRenderers.add(d.toString());
		}

		renderers.clear();
		renderers.addAll(clonedRenderers);
		adapter.notifyDataSetChanged();
	}

	class RefreshListViewTask extends AsyncTask<Void, Void, Void> {
		/**
		 * Filled on the background thread and read only in onPostExecute on the UI thread, keeping
		 * renderers free of cross-thread writes.
		 */
		private final List<String> taskRenderers = new ArrayList<String>();

		@Override
		protected Void doInBackground(Void... params) {
			DeviceManager deviceRegistry = DeviceManager.getInstance(false);
			taskRenderers.clear();
			for (Identifiable d : deviceRegistry.getDevices()) {
				// Stops early when cancelled; the partial list is never shown since onPostExecute
				// is skipped.
				if(isCancelled())
					break;
				taskRenderers.add(d.toString());
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			getListView().requestFocus();
			// Contents are replaced in place because the adapter holds this same list instance.
			renderers.clear();
			renderers.addAll(taskRenderers);
			adapter.notifyDataSetChanged();
		}
		
	}
	
}
