/*
 * Keeps process-wide lists of UPnP media servers and renderers found through the Cling Android
 * service. It shows the server list, along with Facebook, Picasa and local sources held in the
 * same vector, as an expandable list with per-source and per-media-type checkboxes. Constructing
 * SourceListAdapter binds the UPnP service. Once connected, the listener is fed the devices
 * already in the registry, is registered for later arrivals and departures, and a search is sent.
 * Each arrival or removal edits the static sources or renderers vector on a background thread and
 * calls notifyChanged, which the adapter reposts to its Handler so the list refreshes on the
 * thread that built it. unregisterServiceConnection clears that hook and unbinds the service.
 */
package com.selteza.android.mediaplayer;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.IBinder;
import android.os.Process;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ExpandableListAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selteza.android.analytics.AnalyticsTracker;
import com.selteza.android.constants.Constants;
import com.selteza.android.constants.Constants.MEDIA_TYPE;
import com.selteza.android.controls.ExpandableFocusableListView;
import com.selteza.android.controls.LazyLoadImageView;
import com.selteza.android.facebook.FacebookConnector;
import com.selteza.android.picasa.PicasaAvailability;
import com.selteza.android.picasa.PicasaConnector;
import com.selteza.android.structure.MediaRenderer;
import com.selteza.android.structure.MediaSource;
import com.selteza.android.structure.MediaSourceDLNA;

import java.util.Hashtable;
import java.util.Vector;

import org.fourthline.cling.android.AndroidUpnpService;
import org.fourthline.cling.android.AndroidUpnpServiceImpl;
import org.fourthline.cling.model.meta.Device;
import org.fourthline.cling.model.meta.RemoteDevice;
import org.fourthline.cling.registry.DefaultRegistryListener;
import org.fourthline.cling.registry.Registry;

/**
 * All state lives in static fields, so every adapter instance and every listener share one set of
 * sources, renderers, connectors, context and UPnP service reference.
 */
public class DLNAHelper
{
	/**
	 * Forwards the registry's remote-device add and remove callbacks to deviceAdded and
	 * deviceRemoved.
	 */
	public static class BrowseRegistryListener extends DefaultRegistryListener 
	{

		@Override
		public void remoteDeviceAdded(Registry registry, RemoteDevice device) 
		{
			deviceAdded(device);
		}

		@Override
		public void remoteDeviceRemoved(Registry registry, RemoteDevice device) 
		{
			deviceRemoved(device);			
		}

	

		/**
		 * Dispatches on the UPnP device type string: "MediaServer" devices become MediaSourceDLNA
		 * entries in sources, "MediaRenderer" devices become MediaRenderer entries in renderers,
		 * and any other type is ignored. The wrapping runs on a new background-priority thread per
		 * device, so the caller returns at once.
		 */
		public void deviceAdded(Device device) 
		{
				if (device != null) 
				{
					if (device.getType().getType().equals("MediaServer")) {
						new Thread(new Runnable() { 
							public void run() {
								Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
								MediaSourceDLNA d = new MediaSourceDLNA(device);
								synchronized (sources) 
								{
									// Vector.indexOf compares with equals. When an equal entry
									// exists it is replaced in place, so it keeps its list
									// position and holds the fresh wrapper; otherwise the entry is
									// appended. Holding the vector lock makes the look-up and the
									// write one step against other discovery threads.
									int position = sources.indexOf(d);
									if (position >= 0)
										sources.set(position, d);
									else
										sources.add(d);
								}
								// Analytics and the change notice run outside the lock;
								// notifyChanged reaches the adapter's listener, which reposts the
								// refresh to its Handler.
								AnalyticsTracker.trackDLNASourceType(mContext.getApplicationContext(), d.getDevice().getType().getDisplayString());
								sources.notifyChanged();
							}
						}).start();
					}

					
						if (device.getType().getType().equals("MediaRenderer")) {
							new Thread(new Runnable() { 
								public void run() 
								{
									Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
									MediaRenderer d = new MediaRenderer(device);
									synchronized (renderers) 
									{
										// Same replace-or-append rule as for servers.
										// notifyChanged below does nothing while no listener is
										// set on renderers.
										int position = renderers.indexOf(d);
										if (position >= 0)
											renderers.set(position, d);
										else
											renderers.add(d);
									}
									renderers.notifyChanged();
								}
							}).start();
						}
				}
		}
		
		
		/**
		 * Removal also runs on a background thread per device. Vector.remove(Object) drops the
		 * first element equal to a freshly built wrapper and does nothing if none matches.
		 */
		public void deviceRemoved(final Device device) {
			if (device != null) {
				if (device.getType().getType().equals("MediaServer")) {
					new Thread(new Runnable() { 
						public void run() {
							Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
							// The new wrapper exists only to be matched by equals. Removal isn't
							// inside the synchronized block used for adds, but Vector's own
							// methods are synchronized.
							sources.remove(new MediaSourceDLNA(device));
							sources.notifyChanged();
						}
					}).start();
				}
				if (device.getType().getType().equals("MediaRenderer")) {
					new Thread(new Runnable() { 
						public void run()
						{
							Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
							renderers.remove(new MediaRenderer(device));
							renderers.notifyChanged();
						}
					}).start();
				}
			}
		}
	}
	
	public static MediaRenderer selectedRenderer;
	public static MediaSourceDLNA selectedSource;
	
	/**
	 * Overwritten by each SourceListAdapter constructor. deviceAdded, the checkbox listener and
	 * child rows all read it, so they use the context of the most recently constructed adapter.
	 */
	public static Context mContext = null;
	public static final String TAG = DLNAHelper.class.getName();
	/**
	 * getView and getChildAdapter index this vector directly by position, so it is expected to be
	 * the same vector the adapter was built on.
	 */
	public static SourcesVector<MediaSource> sources = new SourcesVector<MediaSource>();
	public static RenderersVector<MediaRenderer> renderers = new RenderersVector<MediaRenderer>();
	public static AndroidUpnpService upnpService;
	/**
	 * One listener instance is shared by all adapters; onServiceConnected replays existing devices
	 * through it and then registers it with the registry.
	 */
	public static BrowseRegistryListener registryListener = new BrowseRegistryListener();
	
	static final Handler mHandler = new Handler();
	static FacebookConnector facebookConnector;
	/**
	 * Stays null until a Picasa availability check succeeds; getView treats null as having no
	 * valid Picasa session.
	 */
	static PicasaConnector picasaConnector = null;

	/**
	 * Stored with the row position in ViewInfo tags. getView tags the edit button EDIT, the
	 * checkbox CHECKBOX and the row layout IMAGE; TEXT is not set there.
	 */
	static public enum TYPE
	{
		EDIT,
		CHECKBOX,
		TEXT,
		IMAGE
	};
	
	/**
	 * Pairs a row position with the tagged part, so a click listener given only the view can read
	 * both from getTag.
	 */
	static public class ViewInfo
	{
		public TYPE type;
		public int position;
		
		public ViewInfo(int position, TYPE type)
		{
			this.position = position;
			this.type = type;
		}	
	}
	
	
	
	  /**
	   * Child-row cache used by SourceListChildAdapter; mediaType tells the child checkbox
	   * listener which per-type setting a toggle writes.
	   */
	  static public class ViewHolder
      {
              public CheckBox checkBox = null;
              public TextView textView = null;
              public MediaSource ms = null;
              public MEDIA_TYPE mediaType = null;
      }
	
	/**
	 * Serves sources as the groups of an expandable list. getView renders each group row, and
	 * SourceListChildAdapter supplies each group's three child rows. Construction has side
	 * effects: it overwrites the static context and Facebook connector, may start a Picasa check,
	 * binds the UPnP service and replaces the sources change listener.
	 */
	static public class SourceListAdapter extends ArrayAdapter<MediaSource> implements ExpandableListAdapter
	{
		
		private OnClickListener mOnViewClick = null;				
		/**
		 * Bound to the thread that constructs the adapter; changes to the list that come from
		 * callbacks are posted here before notifyDataSetChanged runs.
		 */
		private Handler handle = new Handler();
		/**
		 * True while the background Picasa check runs; during that time getView keeps a Picasa row
		 * that has no session instead of dropping it.
		 */
		private boolean mPicasaCheckPending = false;
		
		/**
		 * Posting defers the removal until after the current getView pass, so positions don't
		 * shift while rows are still being bound.
		 */
		private void removeSourceLater(final MediaSource source)
		{
			handle.post(new Runnable()
			{
				@Override
				public void run()
				{
					sources.remove(source);
					notifyDataSetChanged();
				}
			});
		}
		private ExpandableFocusableListView mExpandableFocusableListView = null;
		/**
		 * Assumes the checkbox sits directly in the row root, whose tag is the
		 * SourceListItemHandle, so the toggle applies to the source that row is currently bound
		 * to.
		 */
		private OnCheckedChangeListener mOnChecked = new OnCheckedChangeListener()
		{

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked)
			{
				View v = (View) buttonView.getParent();
				SourceListItemHandle handle = (SourceListItemHandle) v.getTag();
				
				MediaSource ms = handle.source;
				
				ms.setEnabled(isChecked);

				notifyDataSetChanged();
				
				// Counts enabled DLNA sources after the change. For example, two enabled servers,
				// one disabled server and an enabled Local source give 2, and that count is
				// reported.
				int numDLNASources = 0;
				for(MediaSource s : sources)
				{
					numDLNASources += (s.isEnabled() && (s instanceof MediaSourceDLNA) ? 1 : 0);
				}
				AnalyticsTracker.trackNumDLNASources(mContext.getApplicationContext(), numDLNASources);
			}
			
		};
		
		/**
		 * Runs in this order: store the context, attach the list view, create the Facebook
		 * connector, settle Picasa availability, bind the UPnP service, then hook sources changes
		 * to a posted refresh.
		 */
		public SourceListAdapter(Context context, int textViewResourceId, Vector<MediaSource> items, ExpandableFocusableListView listView)
		{
			super(context, textViewResourceId, items);
			mContext = context;
			
			setExpandableFocusableListView(listView);
			
			facebookConnector = new FacebookConnector("YOUR_FACEBOOK_APP_ID", mContext, Constants.FB_PERMISSIONS);
						
			PicasaAvailability availabilityChecker = PicasaAvailability.getInstance();
			// When availability is already known, the connector is decided synchronously.
			// Otherwise an AsyncTask decides it, and the pending flag keeps Picasa rows alive
			// until onPostExecute clears the flag and refreshes the list.
			if (availabilityChecker.isAvailabilityKnown())
			{
				if (availabilityChecker.isAvailable(mContext, false))
				{
					picasaConnector = new PicasaConnector(mContext);
				}
			}
			else
			{
				AsyncTask<Void, Void, Boolean> checkForPicasaLoginAvailability = new AsyncTask<Void, Void, Boolean>()
				{
					@Override
					protected Boolean doInBackground(Void... arg0)
					{
						PicasaAvailability availabilityChecker = PicasaAvailability.getInstance();
						return availabilityChecker.isAvailable(mContext, true);
					}
	
					@Override
					protected void onPostExecute(Boolean picasaIsAvailable)
					{
						if (picasaIsAvailable)
						{
							picasaConnector = new PicasaConnector(mContext);
						}
						mPicasaCheckPending = false;
						notifyDataSetChanged();
					}
					
				};
				
				// Set before execute, so any getView that runs before the task finishes already
				// sees the check as pending.
				mPicasaCheckPending = true;
				checkForPicasaLoginAvailability.execute();
			}
		
			try
			{
				// BIND_AUTO_CREATE starts the service if needed. Devices arrive later through
				// serviceConnection, not here; a bind failure is only logged.
				context.bindService(new Intent(context, AndroidUpnpServiceImpl.class), serviceConnection, Context.BIND_AUTO_CREATE);
			}
			catch (Exception e)
			{
				Log.e(TAG, "Error Connecting");
			}
						
			// Discovery threads call notifyChanged off the UI thread, and posting keeps
			// notifyDataSetChanged on the handler's thread. Only one listener is held, so a newer
			// adapter replaces an older one's.
			sources.setVectorChangedListener(new SourcesVector.VectorChangedListener()
			{
				@Override
				public void onVectorChanged()
				{
					handle.post(new Runnable()
					{

						
						@Override
						public void run()
						{
							notifyDataSetChanged();
						}
						
					});
				}
			});
		}
		
		/**
		 * Clears the sources change listener first, so later discovery stops posting refreshes to
		 * this adapter, then unbinds serviceConnection from the given context.
		 */
		public void unregisterServiceConnection(Context context)
		{
			sources.setVectorChangedListener(null);
			context.unbindService(serviceConnection);		
		}
		
		public void setExpandableFocusableListView(ExpandableFocusableListView expandableFocusableListView)
		{
			mExpandableFocusableListView = expandableFocusableListView;
		}
		
		public void setOnClickListener(OnClickListener listen)
		{												
			mOnViewClick = listen;			
		}
			
		/**
		 * Builds or reuses a group row, binds it to sources.get(position) and chooses its label by
		 * source kind. Remote UPnP devices show the source's own text. Facebook and Picasa show
		 * their names only with a valid session. A source with no device shows Local. Facebook
		 * rows without a session, and Picasa rows without a session once the check is done, are
		 * queued for removal.
		 */
		public android.view.View getView(final int position, View convertView, android.view.ViewGroup parent)
		{
			View v = convertView;
			
			SourceListItemHandle handle = null;
		
			// New rows get their views looked up and their listeners attached once; reused rows
			// keep them and are only rebound below.
			if (v == null) 
			{
				LayoutInflater vi = LayoutInflater.from(getContext());
				v = vi.inflate(R.layout.source_listitem, null);
				handle = new SourceListItemHandle();
				handle.checkBox = (CheckBox) v.findViewById(R.id.source_listitem_checkbox);
				handle.editButton = (Button) v.findViewById(R.id.source_listitem_edit);
				handle.checkBox.setOnCheckedChangeListener(mOnChecked);
				handle.image = (LazyLoadImageView)v.findViewById(R.id.source_listitem_image);
				handle.image.setAsyncLoad(true);
				handle.textView  = (TextView)v.findViewById(R.id.source_listitem_text);
				handle.linLayout = (LinearLayout)v.findViewById(R.id.source_listitem_linearlayout);

				handle.editButton.setOnClickListener(mOnViewClick);
				handle.checkBox.setOnClickListener(mOnViewClick);
				handle.linLayout.setOnClickListener(mOnViewClick);
				
				v.setTag(handle);
			}
			else
				handle = (SourceListItemHandle) v.getTag();
			
			
			try
			{
				handle.source = sources.get(position);
				handle.position = position;
				
				
				// Re-enabled on every bind because a recycled row may carry a disabled button from
				// a Facebook, Picasa or Local row.
				handle.editButton.setEnabled(true);
				
				if (handle.source.getDevice() != null && handle.source.getDevice() instanceof RemoteDevice)
				{
					handle.textView.setText(handle.source.toString());
				}
				else if (handle.source.getDeviceType() == Constants.DEVICE_TYPE.FACEBOOK)
				{
					if (facebookConnector.getFacebook() != null && 
						facebookConnector.getFacebook().isSessionValid())
					{
						handle.textView.setText("Facebook");
						handle.editButton.setEnabled(false);
						
						if (mExpandableFocusableListView != null)
							mExpandableFocusableListView.initialize(handle.linLayout);
					}
					else
					{
						removeSourceLater(handle.source);
					}
				}
				else if (handle.source.getDeviceType() == Constants.DEVICE_TYPE.PICASA)
				{
					if (picasaConnector != null && picasaConnector.isSessionValid())
					{
						handle.textView.setText("Picasa");
						handle.editButton.setEnabled(false);
						
						if (mExpandableFocusableListView != null)
							mExpandableFocusableListView.initialize(handle.linLayout);
					}
					else if (!mPicasaCheckPending)
					{
						removeSourceLater(handle.source);
					}					
				}	
				else if (handle.source.getDevice() == null)
				{
					handle.textView.setText("Local");
					handle.editButton.setEnabled(false);
					if (mExpandableFocusableListView != null)
						mExpandableFocusableListView.initialize(handle.linLayout);
				}
	
				handle.image.setMediaObject(handle.source, true);
				
				handle.checkBox.setChecked(handle.source.isEnabled());
				handle.checkBox.setEnabled(handle.source.canBeDisabled());
							
				// Tags are rebuilt on each bind so a recycled view reports its current position
				// rather than the one it was created for.
				handle.editButton.setTag(new ViewInfo(position, TYPE.EDIT));
				handle.checkBox  .setTag(new ViewInfo(position, TYPE.CHECKBOX));
				handle.linLayout .setTag(new ViewInfo(position, TYPE.IMAGE));
			}
			catch(Exception ex)
			{
				// Any failure while binding, such as a position past the end of sources after a
				// removal, is logged, and the row is returned as far as it was bound.
				String msg = ex.getMessage();
				
				if (msg != null)
				{
					Log.e(TAG, ex.getMessage());
				}
				else
				{				
					Log.e(TAG, "Exception occured in getView()");
				}
			}
			return v;
		
		}	 
		
		/**
		 * Entry i is created on first use and kept afterwards; its source is reset to sources.get(i)
		 * on each access.
		 */
		private final Vector<SourceListChildAdapter> mChildAdapters = new Vector<SourceListChildAdapter>();
		

		/**
		 * Pads mChildAdapters with nulls up to groupPosition, then fills that slot. For example,
		 * size 1 and position 3 adds nulls at indices 1 to 3 and creates index 3. Any exception,
		 * such as a position past sources, yields null, and each caller then returns null, 0 or no
		 * view.
		 */
		private BaseAdapter getChildAdapter(int groupPosition)
		{
			BaseAdapter adapter = null;
			try
			{
				while (groupPosition > mChildAdapters.size()-1)
				{
					mChildAdapters.add(null);
				}
				
				if (mChildAdapters.get(groupPosition) == null)
				{
					mChildAdapters.set(groupPosition, new SourceListChildAdapter());
				}
				mChildAdapters.get(groupPosition).setMediaSource(sources.get(groupPosition));
				adapter = mChildAdapters.get(groupPosition);
				

			}
			catch(Exception ex)
			{
				
			}
			
			return adapter;
		}
		
		@Override
		public Object getChild(int groupPosition, int childPosition)
		{
			Object rtn = null;
			
			BaseAdapter tmpAdapter = getChildAdapter(groupPosition);
			if (tmpAdapter != null)
			{
				rtn = tmpAdapter.getItem(childPosition);
			}
			
			return rtn;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition)
		{
			long rtn = 0;
			
			BaseAdapter tmpAdapter = getChildAdapter(groupPosition);
			if (tmpAdapter != null)
			{
				rtn = tmpAdapter.getItemId(childPosition);
			}
			
			return rtn;
		}
		
		@Override
		public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent)
		{
			View rtn = null;
			
			BaseAdapter tmpAdapter = getChildAdapter(groupPosition);
			if (tmpAdapter != null)
			{
				rtn = tmpAdapter.getView(childPosition, convertView, parent);
			}
			
			return rtn;
		}

		@Override
		public int getChildrenCount(int groupPosition)
		{
			int rtn = 0;
			
			BaseAdapter tmpAdapter = getChildAdapter(groupPosition);
			if (tmpAdapter != null)
			{
				rtn = tmpAdapter.getCount();
			}
			
			return rtn;
		}

		@Override
		public long getCombinedChildId(long groupId, long childId)
		{
			//Unsupported
			return 0;
		}

		@Override
		public long getCombinedGroupId(long groupId)
		{
			//Unsupported
			return 0;
		}

		/**
		 * Group lookups go through the ArrayAdapter's own items, while row binding and children
		 * read the static sources.
		 */
		@Override
		public Object getGroup(int groupPosition)
		{
			return super.getItem(groupPosition);
		}

		@Override
		public int getGroupCount()
		{
			return super.getCount();
		}

		@Override
		public long getGroupId(int groupPosition)
		{
			return super.getItemId(groupPosition);
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent)
		{
			return getView(groupPosition, convertView, parent);
		}

		/**
		 * Children are not selectable; their checkboxes take the input.
		 */
		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) { return false; }

		@Override
		public void onGroupCollapsed(int groupPosition) { }

		@Override
		public void onGroupExpanded(int groupPosition) { }

		
		/**
		 * Devices already in the registry are replayed through deviceAdded before the listener is
		 * added, then a search prompts other devices to announce themselves.
		 */
		public ServiceConnection serviceConnection = new ServiceConnection()
		{
			public void onServiceConnected(ComponentName className, IBinder service) 
			{
				upnpService = (AndroidUpnpService) service;
				
				for (Device device: upnpService.getRegistry().getRemoteDevices()) 
				{
					registryListener.deviceAdded(device);
				}
				
				upnpService.getRegistry().addListener(registryListener);
				upnpService.getControlPoint().search();
			}

			public void onServiceDisconnected(ComponentName className) 
			{
				// Only the reference is cleared; entries already in sources and renderers remain.
				upnpService = null;
			}
		};
		
		
	}
	
	/**
	 * Row cache stored as the group row's tag; source and position are rebound on every getView.
	 */
	static public class SourceListItemHandle
	{
		CheckBox checkBox = null;
		TextView textView = null;
		Button editButton = null;
		LazyLoadImageView image = null;
		MediaSource source = null;
		LinearLayout linLayout = null;
		int position = -1;
	}
	
	/**
	 * Supplies three fixed child rows, Music, Videos and Photos, for whichever source
	 * getChildAdapter set last.
	 */
	static public class SourceListChildAdapter extends BaseAdapter
	{
		
		/**
		 * Keys 0 to 2 are the child positions, and getView looks up each row's label by position.
		 */
		private final Hashtable<Integer,String> children = createHashtable();

		
		private Hashtable<Integer, String> createHashtable()
		{			
			Hashtable<Integer, String> aHash = new Hashtable<Integer, String>();
			aHash.put(Integer.valueOf(0), "Music");
			aHash.put(Integer.valueOf(1),  "Videos");
			aHash.put(Integer.valueOf(2), "Photos");
			return aHash;
		}
				
		 @Override
		  public int getCount()
		  {
		    return children.size();
		  }
		 
		 @Override
		  public Object getItem(int position)
		  {
		    return null;
		  }
		 
		 @Override
		  public long getItemId(int pos) 
		  {			 
		    return pos;
		  }

		 private MediaSource mediaSource = null;
		 
		 public void setMediaSource(MediaSource ms)
		 {
			 mediaSource = ms;
		 }
		 
		 private OnCheckedChangeListener mOnChildChecked = new OnCheckedChangeListener()
			{

				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked)
				{
					// Only MediaSourceDLNA sources keep per-type settings; toggles of other
					// sources are ignored.
					View v = (View) buttonView.getParent();
					ViewHolder handle = (ViewHolder) v.getTag();
					if (!(handle.ms instanceof MediaSourceDLNA))
						return;
								
					MediaSourceDLNA ms = (MediaSourceDLNA)handle.ms;
					
					// mediaType was set by getView for this same row; UNKNOWN rows change nothing.
					switch(handle.mediaType)
					{
					case AUDIO:
						ms.setMusicEnabled(isChecked);
						break;
					case PICTURE:
						ms.setPhotosEnabled(isChecked);
						break;
					case UNKNOWN:
						break;
					case VIDEO:
						ms.setVideosEnabled(isChecked);
						break;
					default:
						break;
					}							
				}
				
			};

		 @Override
		  public View getView(int position, View v, ViewGroup parent)
		  {
			 ViewHolder handle = null;
			 
			 if (v == null)
			 {
				 // Inflates with mContext, the context of the most recently constructed
				 // SourceListAdapter.
				 v = LayoutInflater.from(mContext).inflate(R.layout.source_list_childitem, null);
				 
				 handle = new ViewHolder();
				 handle.checkBox = (CheckBox) v.findViewById(R.id.source_list_childitem_checkbox);
				 handle.checkBox.setOnCheckedChangeListener(mOnChildChecked);
				 handle.textView = (TextView) v.findViewById(R.id.source_list_childitem_text);
				 handle.ms = mediaSource;
				 handle.mediaType = MEDIA_TYPE.UNKNOWN;
				 
				 v.setTag(handle);
			 }
			 else
			 {
				 handle = (ViewHolder)v.getTag();
			 }
			 
			 // Reset on every bind because this adapter can be pointed at another source and its
			 // rows recycled.
			 handle.ms = mediaSource;
			 // The listener is detached before setChecked, so restoring the saved state isn't
			 // written back as a user toggle.
			 handle.checkBox.setOnCheckedChangeListener(null);
			 
			 if (children.get(position).equals("Music"))
			 {
		         // Non-DLNA sources show every media type as checked.
		         handle.checkBox.setChecked(mediaSource instanceof MediaSourceDLNA ? ((MediaSourceDLNA)mediaSource).isMusicEnabled() : true);
		         handle.mediaType = MEDIA_TYPE.AUDIO;
			 }
			 else if (children.get(position).equals("Videos"))
			 {
				 handle.checkBox.setChecked(mediaSource instanceof MediaSourceDLNA ? ((MediaSourceDLNA)mediaSource).isVideosEnabled() : true);
				 handle.mediaType = MEDIA_TYPE.VIDEO;
			 }
			 else if (children.get(position).equals("Photos"))
			 {
				 handle.checkBox.setChecked(mediaSource instanceof MediaSourceDLNA ? ((MediaSourceDLNA)mediaSource).isPhotosEnabled() : true);
				 handle.mediaType = MEDIA_TYPE.PICTURE;
			 }
			 else
			 {
				 handle.mediaType = MEDIA_TYPE.UNKNOWN;
			 }
			 
			 handle.checkBox.setOnCheckedChangeListener(mOnChildChecked);
			 // Child toggles are disabled while the parent source is disabled.
			 handle.checkBox.setEnabled(handle.ms.isEnabled());
			 handle.textView.setText(children.get(Integer.valueOf(position)));

			return v;
		  }

	}
	
    /**
     * Vector with one optional change listener. notifyChanged must be called explicitly after
     * edits, because add, set and remove don't call it.
     */
    static public class RenderersVector<T> extends Vector<T>
    {
    	private VectorChangedListener VCL = null;
    	
    	public void setVectorChangedListener(VectorChangedListener VCL)
    	{
    		this.VCL = VCL;
    	}
    	
    	public void notifyChanged()
    	{
    		if (VCL != null)
    			VCL.onVectorChanged();
    	}
    		   	
    	interface VectorChangedListener
    	{
    		public void onVectorChanged();
    	}

    }
	
    /**
     * The same single-listener vector as RenderersVector, with its own listener type; setting a
     * listener replaces the previous one, and null clears it.
     */
    static public class SourcesVector<T> extends Vector<T>
    {
		private static final long serialVersionUID = -3898830644659065880L;
		private VectorChangedListener VCL = null;
    	
    	public void setVectorChangedListener(VectorChangedListener VCL)
    	{
    		this.VCL = VCL;
    	}
    	
    	public void notifyChanged()
    	{
    		if (VCL != null)
    			VCL.onVectorChanged();
    	}
    		   	
    	interface VectorChangedListener
    	{
    		public void onVectorChanged();
    	}

    }

	/**
	 * Clears every remote device from the registry and searches again; does nothing before the
	 * service connects. Devices that answer come back through the registry listener.
	 */
	public static void searchNetwork()
	{
		if (upnpService != null)
		{
			upnpService.getRegistry().removeAllRemoteDevices();
			upnpService.getControlPoint().search();
		}
	}

}
