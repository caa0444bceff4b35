/*
 * Shows the list of media sources in a sticky-header list, with an optional dismissible help
 * header, and carries out the per-source actions (scan, enable/disable, open, refresh, stop,
 * delete) that the adapter's click listener routes back here. onResume builds a fresh adapter,
 * sets the device listener and status broadcast receivers, posts a delayed refresh, and completes
 * pending Picasa scans and Dropbox logins. onPause drops the adapter and unregisters the receiver,
 * so the two lifecycle methods must stay paired. Each action reads the source from the tag's
 * reference and silently returns when it is null. Dropbox actions first check a pid from
 * PidManager against a fixed range and show the store dialog when it falls outside.
 */
package com.selteza.android.mediaplayer.ui.fragments;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.emilsjolander.components.stickylistheaders.StickyListHeadersListView;
import com.selteza.android.analytics.AnalyticsTracker;
import com.selteza.android.dropbox.DropboxManager;
import com.selteza.android.facebook.FacebookConnector;
import com.selteza.android.constants.MediaConstants.BrowseRoot;
import com.selteza.android.constants.MediaConstants.MediaType;
import com.selteza.android.helpers.StoreManager;
import com.selteza.android.logging.Logger;
import com.selteza.android.mediaplayer.AviaTheApp;
import com.selteza.android.mediaplayer.R;
import com.selteza.android.mediaplayer.SourceListAdapter;
import com.selteza.android.mediaplayer.SourceListAdapter.SourceActionTag;
import com.selteza.android.mediaplayer.interfaces.ItemHandler;
import com.selteza.android.mediaplayer.ui.activities.MainActivity;
import com.selteza.android.mediaplayer.ui.actionbar.ActionBarHelper;
import com.selteza.android.drawable.ThemeHandler;
import com.selteza.android.picasa.PicasaConnector;
import com.selteza.android.picasa.PicasaFactory;
import com.selteza.android.rmms.device.DeviceManager;
import com.selteza.android.rmms.scan.ScanManager;
import com.selteza.android.structure.DlnaServer;
import com.selteza.android.structure.DropboxSource;
import com.selteza.android.structure.FacebookSource;
import com.selteza.android.structure.MemorySource;
import com.selteza.android.structure.PicasaSource;
import com.selteza.android.upnp.PidManager;

public class SourcesFragment extends SeltezaSherlockFragment {
	/**
	 * The no-argument Handler binds to the looper of the thread that loads the class and is shared
	 * by every instance.
	 */
	static Handler uiHandler = new Handler();

	private StickyListHeadersListView listView = null;
	SourceListAdapter adapter = null;
	/**
	 * Set when an enabled Picasa source has no valid session; onResume rescans it once the session
	 * becomes valid.
	 */
	MemorySource pendingPicasaSource;
	/**
	 * onResume shows the login toast only when this is true and finishAuthentication also returns
	 * true.
	 */
	private boolean dropboxLoginPending = false;
	/**
	 * Assigned when an enabled FacebookSource's connector is not logged in.
	 */
	MemorySource pendingDropboxSource;
	LinearLayout helpHeader = null;
	private Button hideHelpButton = null;

	/**
	 * The receiver and both listeners receive this fragment when they are built, so they act on it
	 * directly.
	 */
	private BroadcastReceiver statusReceiver = new SourcesStatusReceiver(this);

	private View.OnClickListener itemListener = new SourceActionClickListener(this);

	private View.OnClickListener hideHelpListener = new SourcesHelpDismissListener(this);

	public static SourcesFragment newInstance() {
		return new SourcesFragment();
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		// try to inflate the sources layout
		final View view = inflater.inflate(R.layout.fragment_sources, container, false);

		// set the list
		listView = (StickyListHeadersListView) view.findViewById(R.id.source_chooser_list_view);
		listView.setItemsCanFocus(true);
		listView.setAreHeadersSticky(true);
		listView.setDivider(ThemeHandler.getInstance(getAppContext()).getDrawable(R.drawable.divider_listview));

		// check if we need to show the help-header
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getAppContext());
		// Defaults to true, so the help header is shown until the preference is stored as false.
		final boolean showSourceHelp = prefs.getBoolean("show_sources_help", true);
		if (showSourceHelp) {
			// inflate layout for header and add it
			helpHeader = (LinearLayout) inflater.inflate(R.layout.source_listitem_header, null, false);
			// The header goes in here, before onResume sets the adapter.
			listView.addHeaderView(helpHeader);

			// intercept views to set the correct icons
			final TextView addHelp = (TextView) helpHeader.findViewById(R.id.sources_help_add_textview);
			final TextView browseHelp = (TextView) helpHeader.findViewById(R.id.sources_help_browse_textview);
			if (addHelp != null && browseHelp != null) {
				// The light icons are chosen when the theme package name contains "light" in any
				// case, e.g. a package ending in "Light".
				if (ThemeHandler.getInstance(getAppContext()).getThemePackage().toLowerCase().contains("light")) {
					addHelp.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_help_check_light, 0, 0, 0);
					browseHelp.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_help_glasses_light, 0, 0, 0);
				} else {
					addHelp.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_help_check, 0, 0, 0);
					browseHelp.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_help_glasses, 0, 0, 0);
				}
			}

			hideHelpButton = (Button) helpHeader.findViewById(R.id.sources_help_hide_button);
			// The button may be missing from the header layout, so the listener is attached only
			// if it was found.
			if (hideHelpButton != null)
				hideHelpButton.setOnClickListener(hideHelpListener);
		}

		// return the inflated view;
		return view;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

		// detach the views and listeners
		listView = null;
		helpHeader = null;
		// Removing the listener stops the button from keeping a reference to this fragment after
		// the view is gone.
		if (hideHelpButton != null)
			hideHelpButton.setOnClickListener(null);
		hideHelpButton = null;
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		// detect the requested action
		boolean returnValue = false;
		switch (item.getItemId()) {

		case R.id.menu_refresh:
			Logger.logDebug("Got a refresh notification");
			DeviceManager dm = DeviceManager.getInstance(false);
			// The refresh menu item re-queries devices through DeviceManager instead of rescanning
			// sources directly.
			dm.refresh();
			returnValue = true;

			break;

		default:
			// allow our callers to handle this.
			returnValue = super.onOptionsItemSelected(item);
		}
		return returnValue;
	}

	@Override
	public void onPause() {
		super.onPause();
		// for safety, let go of the adapter when paused
		if (adapter != null) {
			// refreshSources runs on the old adapter before it is dropped; onResume creates a new
			// one.
			adapter.refreshSources();
		}
		adapter = null;
		// listView is still set here because onDestroyView runs only after onPause.
		listView.setAdapter(null);
		// Pairs with registerStatusReceivers in onResume; calling this without a prior
		// registration would throw.
		unregisterStatusReceivers();

	}

	@Override
	public void onPrepareOptionsMenu(final Menu menu) {
		super.onPrepareOptionsMenu(menu);
		final MenuItem refreshItem = menu.findItem(R.id.menu_refresh);
		if (refreshItem != null) {
			// onResume invalidates the options menu, which runs this and makes the refresh item
			// visible again.
			refreshItem.setVisible(true);
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		// run the delayed refresh task
		uiHandler.postDelayed(new SourcesRefreshTask(this), 1000);

		// listen for device changes of the ScanManager
		ScanManager.getInstance(getAppContext()).setDeviceListener(new DeviceSourceListener(this));

		// A new adapter on every resume, because onPause drops the previous one.
		adapter = new SourceListAdapter(getAppContext());
		adapter.setItemClickListener(itemListener);
		listView.setAdapter(adapter);

		getCallback().setCurrentRootNode(BrowseRoot.SOURCES);
		getCallback().setCurrentMediaType(MediaType.UNKNOWN);
		getActivity().supportInvalidateOptionsMenu();
		ActionBarHelper.resetTitle((ActionBarActivity) getActivity());

		registerStatusReceivers();

		// handle a Picasa source that was waiting for a valid session
		if (pendingPicasaSource != null) {
			PicasaConnector connector = new PicasaFactory().getPicasaConnector(getAppContext(), MainActivity.getAuthMode());
			// If the connector is null or the session is still invalid, the source stays pending
			// until a later resume.
			if (connector != null && connector.isSessionValid()) {
				ScanManager.getInstance(getActivity().getApplicationContext()).rescanDevice(pendingPicasaSource);
				pendingPicasaSource = null;
			}
		}

		// back from the dropbox login
		if ((DropboxManager.getInstance().finishAuthentication())
				&& dropboxLoginPending) {
			// Clearing the flag makes the toast appear once per login.
			dropboxLoginPending = false;
			Toast.makeText(getAppContext(), R.string.dropbox_login, Toast.LENGTH_SHORT).show();
		}
		
		((MainActivity) getActivity()).updateAdVisibility(true);
	}

	@Override
	public void onStart() {
		super.onStart();

		AnalyticsTracker.trackScreen("SourcesFragment");
	}

	/**
	 * Only DlnaServer sources are handled; an unregistered server that also lacks search support
	 * is ignored. Otherwise the host activity, which must implement ItemHandler, attaches a
	 * SourceScanCallback that carries showToast.
	 */
	final void requestScan(SourceListAdapter.SourceActionTag tag, final boolean showToast) {
		MemorySource source = tag.source.get();
		if (null == source) {
			return;
		}
		// only can scan dlna servers
		if (source instanceof DlnaServer) {
			DlnaServer server = (DlnaServer) source;
			if (!server.isRegistered() && !source.supportsSearch()) {
				return;
			}

			((ItemHandler) getActivity()).attachListener(server, new SourceScanCallback(this, showToast));
		}
	}

	void toggleSource(SourceActionTag tag) {
		MemorySource source = tag.source.get();
		if (null == source) {
			return;
		}
		// The target state is the inverse of the current one and is used for every non-DLNA
		// source. Example: a disabled Picasa source gets isVisible true, is enabled, and then
		// rescans or goes pending depending on its session.
		boolean isVisible = !source.isEnabled2();
		if (source instanceof DlnaServer) {
			DlnaServer dlnaSource = ((DlnaServer) source);
			// An unregistered server without search can never be scanned, so it is forced off with
			// a toast and an analytics event, and no scan starts.
			if (!dlnaSource.isRegistered() && !source.supportsSearch()) {

				Toast.makeText(getAppContext(), getAppContext().getString(R.string.cannot_scan), Toast.LENGTH_SHORT).show();
				AnalyticsTracker.trackNonSearchableSource(dlnaSource.getDeviceId());
				dlnaSource.setEnabled(false);
				adapter.notifyDataSetChanged();
				return;

			}

			// A disabled DLNA server is not enabled here; the call hands off to requestScan and
			// returns. An enabled one falls through and is disabled below.
			if (!dlnaSource.isEnabled2()) {
				requestScan(tag, true);
				return;
			}
		}

		if (source instanceof DropboxSource) {
			PidManager pm = (PidManager) PidManager.getInstance(getAppContext());

			int pid = pm.pickPid(12);
			// a pid outside this range leads to the store dialog instead
			if (pid < 2130771968 || pid > 2130771983) {
				// The source's enabled state stays unchanged when the check fails.
				StoreManager.getInstance(getAppContext()).showDialog(getActivity());
				AnalyticsTracker.trackUpgradeStatus("SourcesFragment:enableOrDisable", Boolean.valueOf(false));
				return;
			}
			source.setEnabled(isVisible);
			AnalyticsTracker.trackUpgradeStatus("SourcesFragment:enableOrDisable", Boolean.valueOf(true));
		} else
			source.setEnabled(isVisible);

		ScanManager scanManager = ScanManager.getInstance(getActivity().getApplicationContext());
		// This re-reads the state just set, so the branch follows the new value.
		if (source.isEnabled2()) {

			if (source instanceof PicasaSource) {
				final PicasaFactory factory = new PicasaFactory();
				final PicasaConnector connector = factory.getPicasaConnector(AviaTheApp.getInstance(), MainActivity.getAuthMode());

				if (connector.isSessionValid()) {
					scanManager.rescanDevice(source);
				} else {
					pendingPicasaSource = source;
				}
			} else

			if (source instanceof FacebookSource) {
				final FacebookConnector connector = FacebookConnector.getInstance();

				if (connector.isLoggedIn()) {
					scanManager.rescanDevice(source);
				} else {
					pendingDropboxSource = source;
				}
			} else
				scanManager.rescanDevice(source);

		} else {
			// A disabled source has its scan stopped and then scanAllKinds is called on it.
			scanManager.stopScan(source);
			scanManager.scanAllKinds(source);
		}
		// use this call to refresh the adapter
		adapter.notifyDataSetChanged();
	}

	/**
	 * Starts or stops the scan of the source to match its enabled state; Picasa and Facebook sources without a valid
	 * session are kept pending instead.
	 */
	void updateSourceScan(MemorySource source) {
		// Has the same branching as the end of toggleSource, but it does not change the enabled
		// state or notify the adapter.
		ScanManager scanManager = ScanManager.getInstance(getActivity().getApplicationContext());
		if (source.isEnabled2()) {
			if (source instanceof PicasaSource) {
				if (new PicasaFactory().getPicasaConnector(AviaTheApp.getInstance(), MainActivity.getAuthMode()).isSessionValid()) {
					scanManager.rescanDevice(source);
				} else {
					pendingPicasaSource = source;
				}
			} else if (source instanceof FacebookSource) {
				if (FacebookConnector.getInstance().isLoggedIn()) {
					scanManager.rescanDevice(source);
				} else {
					pendingDropboxSource = source;
				}
			} else {
				scanManager.rescanDevice(source);
			}
		} else {
			scanManager.stopScan(source);
			scanManager.scanAllKinds(source);
		}
	}

	/**
	 * Dropbox sources must pass the pid check, here with pickPid(6) instead of the 12 used in
	 * toggleSource, before browsing opens.
	 */
	final void openSource(SourceActionTag tag) {
		MemorySource source = tag.source.get();
		if (null == source) {
			return;
		}

		if (source instanceof DropboxSource) {

			PidManager pm = (PidManager) PidManager.getInstance(getAppContext());

			int pid = pm.pickPid(6);
			// a pid outside this range leads to the store dialog instead
			if (pid < 2130771968 || pid > 2130771983) {
				AnalyticsTracker.trackUpgradeStatus("SourceFragment:BrowseSource", Boolean.valueOf(false));
				StoreManager.getInstance(getAppContext()).showDialog(getActivity());
				return;
			}

			AnalyticsTracker.trackUpgradeStatus("SourceFragment:BrowseSource", Boolean.valueOf(true));

		}

		final FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
		// Reset, ready and depth 1 are set before newInstance reads the depth.
		source.resetSubItems();
		source.setReady(true);
		source.setFolderDepthLevel(1);
		transaction.replace(R.id.main_middle, BrowserFragment.newInstance(source, source.getFolderDepthLevel()));
		// The back stack entry is named after the source title, so Back returns to this list.
		transaction.addToBackStack(source.getTitle());
		transaction.setBreadCrumbShortTitle(source.getTitle());
		transaction.setBreadCrumbTitle(source.getTitle());
		transaction.commit();
	}

	final void refreshSource(SourceActionTag tag) {
		MemorySource source = tag.source.get();
		if (null == source) {
			return;
		}
		// Reads the source from the tag's reference, like the other actions.
		ScanManager.getInstance(getActivity().getApplicationContext()).scanDevice(source);
	}

	final void stopSource(SourceActionTag tag) {
		MemorySource source = tag.source.get();
		if (null == source) {
			return;
		}
		// Takes the source out through ScanManager.
		ScanManager.getInstance(getActivity().getApplicationContext()).removeDevice(source);
	}

	final void confirmDelete(SourceActionTag tag) {
		// The dialog cannot be cancelled, so the user has to choose; the deletion itself happens
		// in SourceDeleteConfirmListener, which gets the tag.
		final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivityContext());

		// set title
		alertDialogBuilder.setTitle(getString(R.string.deletermmsscantitle));

		// set dialog message
		alertDialogBuilder.setMessage(getString(R.string.deletermmsscanconfirmation)).setCancelable(false).setPositiveButton(getString(R.string.ok), new SourceDeleteConfirmListener(this, tag))
				.setNegativeButton(getString(R.string.cancel), new SourcesCancelDialogListener(this));

		// create alert dialog
		final AlertDialog alertDialog = alertDialogBuilder.create();

		// show it
		alertDialog.show();
	}

	private void registerStatusReceivers() {
		final IntentFilter serviceFilter = new IntentFilter("com.selteza.android.facebook.status");

		// The same receiver instance gets both the Facebook and the Picasa status actions.
		getAppContext().registerReceiver(statusReceiver, serviceFilter);

		final IntentFilter picasaFilter = new IntentFilter("com.selteza.android.piacsa.status");

		getAppContext().registerReceiver(statusReceiver, picasaFilter);
	}

	private void unregisterStatusReceivers() {

		// A single unregister call removes the receiver for both filters registered above.
		getAppContext().unregisterReceiver(statusReceiver);

	}

}
