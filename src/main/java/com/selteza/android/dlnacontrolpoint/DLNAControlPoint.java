package com.selteza.android.dlnacontrolpoint;

import android.os.AsyncTask;

import com.selteza.android.dlnacontrolpoint.state.AVTransportClientState;
import com.selteza.android.dlnacontrolpoint.state.AVTransportClientStateMachine;
import com.selteza.android.dlnacontrolpoint.state.NoMediaPresent;
import com.selteza.android.dlnaserver.DlnaHttpServer;
import com.selteza.android.logging.Logger;
import com.selteza.android.rmms.device.DeviceManager;
import com.selteza.android.structure.MediaItem;
import com.selteza.android.structure.MediaItemDLNA;
import com.selteza.android.structure.MediaItemDropbox;
import com.selteza.android.structure.MediaItemFB;
import com.selteza.android.structure.MediaItemPicasa;
import com.selteza.android.structure.MediaItemUSB;
import com.selteza.android.structure.MediaRenderer;
import com.selteza.android.structure.DlnaItemFactory;
import com.selteza.android.structure.MediaObject;

import java.lang.ref.WeakReference;

import org.fourthline.cling.android.AndroidUpnpService;
import org.jupnp.controlpoint.ActionCallback;
import org.jupnp.model.ModelUtil;
import org.jupnp.model.action.ActionInvocation;
import org.jupnp.model.message.UpnpResponse;
import org.jupnp.model.meta.Action;
import org.jupnp.model.meta.Service;
import org.jupnp.model.meta.StateVariableAllowedValueRange;
import org.jupnp.model.types.InvalidValueException;
import org.jupnp.model.types.UDAServiceId;
import org.jupnp.model.types.UnsignedIntegerFourBytes;
import org.jupnp.support.avtransport.callback.GetMediaInfo;
import org.jupnp.support.avtransport.callback.GetPositionInfo;
import org.jupnp.support.avtransport.callback.GetTransportInfo;
import org.jupnp.support.avtransport.callback.Seek;
import org.jupnp.support.contentdirectory.DIDLParser;
import org.jupnp.support.model.DIDLContent;
import org.jupnp.support.model.MediaInfo;
import org.jupnp.support.model.PositionInfo;
import org.jupnp.support.model.TransportInfo;
import org.jupnp.support.model.TransportState;
import org.jupnp.support.model.item.Item;
import org.jupnp.support.renderingcontrol.callback.GetVolume;
import org.jupnp.support.renderingcontrol.callback.SetVolume;
import org.jupnp.util.statemachine.StateMachineBuilder;

/**
 * This class represents a command and control DLNA controller for rendering devices.
 *
 */
public class DLNAControlPoint {

	/**
	 * Called only when a UPnP action succeeds. No failure path exists, so callers waiting on it
	 * stop silently when an action fails.
	 */
	public static interface ActionSuccessCallback {
		public void success();
	}

	// a static singleton object of this class
	private static DLNAControlPoint mInstance = new DLNAControlPoint();
	
	/**
	 * This is a strong reference, set in startMonitoring and cleared in stopMonitoring. UPnP
	 * callbacks read it, so each use checks it for null first.
	 */
	IControlPointListener listener = null; 
	
	// only one mediaRenderer at a time
	private static MediaRenderer mediaRenderer = null;
	
	/**
	 * This is the renderer whose events are subscribed. It is used only to ignore repeat
	 * startMonitoring calls.
	 */
	private static MediaRenderer monitoredMediaRenderer = null;
	
	// callback for transport state changes
	private AVTransportCallback avTransportCallback = null;
	
	private RenderingControlCallback renderingControlCallback = null;
	
	// This is where we store the volume of the given renderer
	static int mediaRendererVolume = 0;
	
	// this controls the  state (transport state) of the active media renderer.
	private AVTransportClientStateMachine clientStateMachine;
	
	/**
	 * This is null until a transport state has been forced through the state machine. It is set
	 * only by forceState.
	 */
	private TransportState transportState = null;
	
	/**
	 * This holds the URI and DIDL metadata sent together as SetAVTransportURI arguments.
	 */
	public static class FlingItemInfo {
		public String uri;
		public String didlXML;
		
		public FlingItemInfo(String uri, String didlXML) {
			this.uri = uri;
			this.didlXML = didlXML;
		}
	}
	
	/**
	 * Private constructor
	 *  Creates the private static dlna control point singleton instance
	 */
	private DLNAControlPoint() { }
	
	public static DLNAControlPoint getInstance() {
		return mInstance;
	}
	
	public static MediaRenderer getMediaRenderer() {
		return mediaRenderer;
	}
	
	public static void setMediaRenderer(MediaRenderer mediaRenderer) {
		DLNAControlPoint.mediaRenderer = mediaRenderer;
	}
		
	/**
	 * getSetAVTransportURIActionInvocation()
	 * @param info
	 * @return the invocation, or null if it could not be built
	 */
	private ActionInvocation getSetAVTransportURIActionInvocation(FlingItemInfo info){
		
		// The caller must have set mediaRenderer, since it is dereferenced without a check. Null
		// is returned when the service or action is missing or the metadata is rejected.
		ActionInvocation setAVTransportInvocation = null;
		
		Service avTransportService = mediaRenderer.getDevice().findService(new UDAServiceId(
				"AVTransport"));

		if (avTransportService != null) {

			Action setAVTransportUriAction = avTransportService
					.getAction("SetAVTransportURI");

			if (setAVTransportUriAction != null) {

				ActionInvocation invocation = new ActionInvocation(
						setAVTransportUriAction);

				// Add action arguments
				invocation.setInput("InstanceID", "0");
				invocation.setInput("CurrentURI", info.uri);

				try {
					// The DIDL metadata is set inside the try so that a rejected value returns
					// null instead of throwing to the caller.
					invocation.setInput("CurrentURIMetaData",
							info.didlXML);
					// only hand out the invocation once all arguments are set
					setAVTransportInvocation = invocation;
				} catch (InvalidValueException e1) {

					e1.printStackTrace();

				} catch (Exception e2) {
					e2.printStackTrace();
				}
			}
		}

		return setAVTransportInvocation;
	}
	
	/**
	 * This follows the same rules as getSetAVTransportURIActionInvocation, with NextURI and
	 * NextURIMetaData as the arguments.
	 */
	private ActionInvocation getSetNextAVTransportURIActionInvocation(FlingItemInfo info) {
		
		ActionInvocation setNextAVTransportInvocation = null;
		
		Service avTransportService = mediaRenderer.getDevice().findService(
				new UDAServiceId("AVTransport"));

		if (avTransportService != null) {

			Action setNextAVTransportUriAction = avTransportService.getAction("SetNextAVTransportURI");
			
			if (setNextAVTransportUriAction != null) {

				ActionInvocation invocation = new ActionInvocation(setNextAVTransportUriAction);

				// Add action arguments
				invocation.setInput("InstanceID", "0");
				invocation.setInput("NextURI", info.uri);

				try {
					invocation.setInput("NextURIMetaData", info.didlXML);
					// only hand out the invocation once all arguments are set
					setNextAVTransportInvocation = invocation;
				} catch (InvalidValueException e1) {

					e1.printStackTrace();

				} catch (Exception e2) {
					e2.printStackTrace();
				}
			}
		}

		return setNextAVTransportInvocation;

	}
	
	private void getVolumeAction() {
		
		if (mediaRenderer == null) {
			
			// TODO call the callback first here with error, or throw a runtime exception from here.
			
			return;
			
		} else {

			Service renderingControlService = mediaRenderer.getDevice()
					.findService(new UDAServiceId("RenderingControl"));

			if (renderingControlService == null) {
				// TODO call the callback here with error, or throw a runtime
				// exception.
				return;
			}

			Action getVolumeAction = renderingControlService
					.getAction("GetVolume");

			if (getVolumeAction == null) {
				// TODO call the callback here with error, or throw a runtime
				// exception.
				return;
			}

			// The execution is asynchronous; received and failure run later on a UPnP callback
			// thread.
			AndroidUpnpService upnpService = DeviceManager.getInstance(false).getUpnpService();

			GetVolume getVolumeAsyncExecutor = new GetVolume(
					renderingControlService) {

				@Override
				public void received(ActionInvocation actionInvocation,
						int currentVolume) {
					
					// The listener hears the value before the shared cache is updated. The raise
					// and lower steps then start from this value.
					if (listener != null) {
						listener.onReceivedVolumeInfo(currentVolume);
					}

					// This is where we update the state variable defined here.
					mediaRendererVolume = currentVolume;

				}
				
				@Override
				public void failure(ActionInvocation invocation, UpnpResponse operation,
						String defaultMsg) {
					 logActionFailure( invocation,  operation, defaultMsg);
					 
					 if (listener != null) {
						listener.onGetVolumeFailed(defaultMsg);
					 }
				}

			};

			upnpService.getControlPoint().execute(getVolumeAsyncExecutor);
		}
	}

	/*
	 * 
	 * NOTE: private helper functions usually represents some remote action that
	 * needs to be performed in context.
	 */

	private void nextAction() {
		
		if (mediaRenderer == null) {
			return;
		} else {
			Service _avTransportService = mediaRenderer.getDevice()
					.findService(new UDAServiceId("AVTransport"));

			if (_avTransportService != null) {
				Action nextAction = _avTransportService.getAction("Next");
				if (nextAction != null) {
					ActionInvocation nextInvocation = new ActionInvocation(
							nextAction);
					nextInvocation.setInput("InstanceID", "0");
					ActionCallback callback = new ActionCallback(
							nextInvocation) {

						@Override
						public void failure(ActionInvocation invocation,
								UpnpResponse operation, String defaultMsg) {

							logActionFailure(invocation, operation, defaultMsg);
						}

						@Override
						public void success(ActionInvocation invocation) {

							logActionSuccess(invocation);
						}

					};

					AndroidUpnpService upnpService = DeviceManager.getInstance(false).getUpnpService(); 
					upnpService.getControlPoint().execute(callback);
				}
			}
		}
	}
	
	

	private void pauseAction() {
		if (mediaRenderer == null) {
			// TODO call the callback here with error, or throw a runtime
			// exception.
			return;
		} else {
			
			Service _avTransportService = mediaRenderer.getDevice()
					.findService(new UDAServiceId("AVTransport"));

			if (_avTransportService != null) {
				
				Action pausePlayAction = _avTransportService
						.getAction("Pause");

				if (pausePlayAction != null) {
					
					ActionInvocation pauseInvocation = new ActionInvocation(
							pausePlayAction);
					
					pauseInvocation.setInput("InstanceID", "0");

					ActionCallback callback = new ActionCallback(
							pauseInvocation) {

						@Override
						public void failure(ActionInvocation invocation,
								UpnpResponse operation, String defaultMsg) {

							logActionFailure(invocation, operation, defaultMsg);
						}

						@Override
						public void success(ActionInvocation invocation) {

							logActionSuccess(invocation);
						}

					};
					
					AndroidUpnpService upnpService = DeviceManager.getInstance(false).getUpnpService(); 
					
					upnpService.getControlPoint().execute(callback);
				}
			}
		}
	}

	/**
	 * actionCallback runs only on UPnP success. On failure, or if the renderer, service or action
	 * is missing, it is never called.
	 */
	final void playAction(final ActionSuccessCallback actionCallback) {
		
		if (mediaRenderer == null) {
			// TODO call the callback here with error, or throw a runtime
			// exception.
			return;
		} else {
			Service _avTransportService = mediaRenderer.getDevice()
					.findService(new UDAServiceId("AVTransport"));

			if (_avTransportService != null) {
				Action playAction = _avTransportService
						.getAction("Play");
				if (playAction != null) {
					
					// Execute play action here
					ActionInvocation playInvocation = new ActionInvocation(
							playAction);
					
					playInvocation.setInput("InstanceID", "0");
					// We always use Play with speed = 1, as opposed to
					// SetPlayMode...
					playInvocation.setInput("Speed", "1");

					ActionCallback callback = new ActionCallback(
							playInvocation) {

						@Override
						public void failure(ActionInvocation invocation,
								UpnpResponse operation, String defaultMsg) {

							logActionFailure(invocation, operation, defaultMsg);
						}

						@Override
						public void success(ActionInvocation invocation) {

							logActionSuccess(invocation);
							
							if (actionCallback != null) 
								actionCallback.success();
						}

					};

					AndroidUpnpService upnpService = DeviceManager.getInstance(false).getUpnpService(); 
					upnpService.getControlPoint().execute(callback);
				}
			}
		}
	}

	private void previousAction() {
		if (mediaRenderer == null) {
			return;
		} else {
			Service _avTransportService = mediaRenderer.getDevice().findService(new UDAServiceId("AVTransport"));
			if (_avTransportService != null) {
				Action prevAction = _avTransportService.getAction("Previous");
				if (prevAction != null) {
					ActionInvocation prevInvocation = new ActionInvocation(
							prevAction);
					prevInvocation.setInput("InstanceID", "0");
					ActionCallback callback = new ActionCallback(prevInvocation) {

						@Override
						public void failure(ActionInvocation invocation,
								UpnpResponse operation, String defaultMsg) {

							logActionFailure(invocation, operation, defaultMsg);
						}

						@Override
						public void success(ActionInvocation invocation) {

							logActionSuccess(invocation);
						}

					};

					AndroidUpnpService upnpService = DeviceManager.getInstance(false).getUpnpService(); 
					upnpService.getControlPoint().execute(callback);
				}
			}
		}
	}

	/**
	 * Resume by sending Play action.
	 */
	private void resumePlayAction() {
		if (mediaRenderer == null) {
			// TODO call the callback
			return;
		} else {
			Service _avTransportService = mediaRenderer.getDevice()
					.findService(new UDAServiceId("AVTransport"));

			if (_avTransportService != null) {
				Action playAction = _avTransportService.getAction("Play");
				if (playAction != null) {
					ActionInvocation playInvocation = new ActionInvocation(
							playAction);
					playInvocation.setInput("InstanceID", "0");
					// We always use Play with speed = 1, as opposed to
					// SetPlayMode...
					playInvocation.setInput("Speed", "1");

					ActionCallback callback = new ActionCallback(
							playInvocation) {

						@Override
						public void failure(ActionInvocation invocation,
								UpnpResponse operation, String defaultMsg) {

							logActionFailure(invocation, operation, defaultMsg);

						}

						@Override
						public void success(ActionInvocation invocation) {

							logActionSuccess(invocation);

							// TODO: Inform success

						}
					};

					AndroidUpnpService upnpService = DeviceManager.getInstance(false).getUpnpService(); 
					upnpService.getControlPoint().execute(callback);
				}
			}
		}
	}

	private void seekToAction(final long targetSeekPosition) {
		
		if (mediaRenderer == null) {
			// TODO call the callback here with error, or throw a runtime
			// exception.
			return;
		} else {
			
			Service avtransportService = mediaRenderer.getDevice().findService(
					new UDAServiceId("AVTransport"));

			if (avtransportService != null) {
				
				Action seekAction = avtransportService.getAction("Seek");
				if (seekAction == null) {
					// TODO call the callback here with error, or throw a
					// runtime exception.
					return;
				}

				String targetPosition = ModelUtil.toTimeString(targetSeekPosition);


				// Now run seek async
				AndroidUpnpService upnpService = DeviceManager.getInstance(false).getUpnpService();
				upnpService.getControlPoint()
						.execute(
								new Seek(avtransportService,
										targetPosition) {
									@Override
									public void failure(
											ActionInvocation invocation,
											UpnpResponse operation,
											String defaultMsg) {
										logActionFailure(invocation, operation,
												defaultMsg);
									}

									@Override
									public void success(
											ActionInvocation invocation) {

										logActionSuccess(invocation);

										// Todo: Inform success
									}
								});

			}

		}

	}
	
	/**
	 * If there is no renderer or the invocation cannot be built, nothing is sent and
	 * actionCallback is never called.
	 */
	final void setAVTransportURI(DLNAControlPoint.FlingItemInfo flingItemInfo, ActionSuccessCallback actionCallback) {
		
		if (mediaRenderer != null) {
			
			ActionInvocation setAVTransportURIinvocation = getSetAVTransportURIActionInvocation(flingItemInfo);
			
			if (setAVTransportURIinvocation != null) {
				
				ActionCallback callback = new ActionCallback(setAVTransportURIinvocation) {

					@Override
					public void failure(ActionInvocation invocation,
							UpnpResponse operation, String defaultMsg) {
				
						logActionFailure( invocation, operation, defaultMsg);
					}

					@Override
					public void success(ActionInvocation invocation) {

						logActionSuccess(invocation);
						
						if (actionCallback != null)
							actionCallback.success();
					}

				};

				AndroidUpnpService upnpService = DeviceManager.getInstance(false).getUpnpService(); 
				upnpService.getControlPoint().execute(callback);

			}
		}
	}
	
	/**
	 * A null actionCallback is allowed and only skips the success notification, as stop() does.
	 */
	private void stopAction(final ActionSuccessCallback actionCallback) {
		if (mediaRenderer == null) {
			// TODO call the callback here with error, or throw a runtime
			// exception.
			return;
		} else {
			
			Service avTransportService = mediaRenderer.getDevice().findService(
					new UDAServiceId("AVTransport"));
			
			if (avTransportService != null) {
				
				Action stopAction = avTransportService.getAction("Stop");
				
				if (stopAction != null) {
					ActionInvocation stopInvocation = new ActionInvocation(
							stopAction);
					stopInvocation.setInput("InstanceID", "0");
					ActionCallback callback = new ActionCallback(
							stopInvocation) {

						@Override
						public void failure(ActionInvocation invocation,
								UpnpResponse operation, String defaultMsg) {

							logActionFailure(invocation, operation, defaultMsg);
						}

						@Override
						public void success(ActionInvocation invocation) {

							logActionSuccess(invocation);
							
							if (actionCallback != null)
								actionCallback.success();
						}

					};

					AndroidUpnpService upnpService = DeviceManager.getInstance(false).getUpnpService(); 
					
					upnpService.getControlPoint().execute(callback);
				}
			}
		}
	}

	private void setVolumeAction(int newVolumeValue) {

		if (mediaRenderer == null) {
			// TODO call the callback here with error, or throw a runtime
			// exception.
			return;
		} else {
			

			Service renderingControlService = mediaRenderer.getDevice()
					.findService(new UDAServiceId("RenderingControl"));

			if (renderingControlService == null) {
				// TODO call the callback here with error, or throw a runtime
				// exception.
				return;
			}

			Action setVolumeAction = renderingControlService
					.getAction("SetVolume");

			if (setVolumeAction == null) {
				// TODO call the callback here with error, or throw a runtime
				// exception.
				return;
			}

			AndroidUpnpService upnpService = DeviceManager.getInstance(false).getUpnpService(); 

			// The renderer may reject values outside its Volume range; that only ends up in the
			// failure log.
			SetVolume setVolumeAsyncExecutor = new SetVolume(
					renderingControlService, (long) newVolumeValue) {

				@Override
				public void failure(ActionInvocation invocation,
						UpnpResponse operation, String defaultMsg) {
					logActionFailure(invocation, operation, defaultMsg);
				}

				@Override
				public void success(ActionInvocation invocation) {
					// Nothing.. We don't really need a success callback
					// afterall.
					// Just for informative purpose, print to logcat.
					logActionSuccess(invocation);
				}

			};

			upnpService.getControlPoint().execute(setVolumeAsyncExecutor);
		}
	}

	/**
	 * Helper function to log action failures.
	 * 
	 * @param invocation
	 * @param operation
	 * @param defaultMsg
	 */
	final void logActionFailure(ActionInvocation invocation, UpnpResponse operation,
			String defaultMsg) {

		String responseDetails = "";

		// A null response or null details gives an empty string. Details and message are joined
		// with no separator; for example, "A" and "B" log as "AB".
		if (operation != null && operation.getResponseDetails() != null) {

			responseDetails = operation.getResponseDetails();
		}

		String failureReason = defaultMsg != null ? defaultMsg : "";

		String detailsToLog = responseDetails + failureReason;

		Logger.logDebug("Failed to execute action: " + detailsToLog);

	}
	
	/**
	 * Logs the name of a successfully executed action.
	 * 
	 * @param invocation
	 */
	final void logActionSuccess(ActionInvocation invocation) {
		
		String actionName = "";

		// Any missing part of the invocation leaves the action name empty instead of throwing.
		if (invocation != null && invocation.getAction() != null && invocation.getAction().getName() != null ) {
			
			actionName = invocation.getAction().getName();
		}
		
		String message = "succeeded to execute action " + actionName;
		
		Logger.logDebug(message);
	}

	
	/**
	 * Forces the client state machine into the state matching the given
	 * transport state.
	 * 
	 * @param transportState
	 */
	public synchronized void forceState(TransportState transportState) {

		// Transport states with no entry in STATE_MAP are ignored. transportState is only updated
		// after the state machine has accepted the forced state.
		Class javaType = AVTransportClientState.STATE_MAP
				.get(transportState);

		if (javaType != null) {
			try {
				clientStateMachine.forceState(javaType);
				this.transportState = transportState;

			} catch (Exception ex) {
				Logger.logWarning(
						"Error switching client instance state: ", ex);
			}
		}

	}
	
	
	/**
	 * Here we create DIDLObject etc.
	 * @param mediaObject
	 * @param primaryRenderer
	 * @return the URI and DIDL metadata of the item, or null
	 */
	public FlingItemInfo getFlingItemInfo(MediaObject mediaObject, MediaRenderer primaryRenderer) {
		
		// fail immediately if the media object lacks a file path or a title.
		if (mediaObject.getFilePath() == null || mediaObject.getTitle() == null)
			return null;
		
		// we need a primary renderer as well
		if (primaryRenderer == null)
			return null;
		
		MediaObject dlnaItem = null;
		
		DIDLParser didlParser = new DIDLParser();

		DIDLContent didlContent = new DIDLContent();

		// This changes the shared static renderer as soon as the checks above pass, even if this
		// method later returns null.
		this.setMediaRenderer(primaryRenderer);

		// create a DLNA container object for fling.
		Item dlnaContainerItem = DlnaItemFactory.createItem((MediaItem)mediaObject, "", "");
		
		// add the item to the DIDL content
		if (dlnaContainerItem != null) {
			didlContent.addItem(dlnaContainerItem);
		} else {
			return null;
		}

		// Only USB, DLNA, Dropbox, FB and Picasa items get a URI. Any other type leaves dlnaItem
		// null and the method returns null.
		if (mediaObject instanceof MediaItemUSB) {

			// The USB file path is added to the local DLNA HTTP server before the URI is built
			// from it.
			DlnaHttpServer.getInstance().addAllowedPath(mediaObject.getFilePath());
		
			MediaItemUSB mediaItemUSB = (MediaItemUSB) mediaObject;

			dlnaItem = DlnaItemFactory.createDlnaItem(mediaItemUSB, "", "");
			
		} else if (mediaObject instanceof MediaItemDLNA 
				|| mediaObject instanceof MediaItemDropbox
				|| mediaObject instanceof MediaItemFB
				|| mediaObject instanceof MediaItemPicasa) {

			dlnaItem = mediaObject;
		}

		if (dlnaItem == null) {
			
			return null;
		}
		
		String didlXml = "";

		// prepare the tuple (URI, DIDL)
		String url = dlnaItem.getDisplayPath(true);

		try {
			
			// If DIDL generation fails, the method returns null, so no URI is sent without
			// metadata.
			didlXml = didlParser.generate(didlContent);
				
		} catch (Exception e1) {
			e1.printStackTrace();
			return null;
		}

		FlingItemInfo flingItemInfo = new FlingItemInfo(url, didlXml);
		
		return flingItemInfo;
	}
	
	/**
	 * getVolume
	 */
	public void getVolume() {

		getVolumeAction();
	}

	
	/**
	 * Reports the allowed volume range of the renderer to the listener.
	 */
	public void getVolumeRange() {

		int minimum = 0;
		int maximum = 100;

		if (mediaRenderer == null) {
			// TODO call the callback here with error, or throw a runtime
			// exception.
			return;
		} else {

			Service renderingControlService = mediaRenderer.getDevice()
					.findService(new UDAServiceId("RenderingControl"));

			if (renderingControlService != null) {

				if (renderingControlService.getStateVariable("Volume") != null) {

					StateVariableAllowedValueRange stateVariableAllowedValueRange = renderingControlService
							.getStateVariable("Volume").getTypeDetails()
							.getAllowedValueRange();

					if (stateVariableAllowedValueRange != null) {

						// The range limits come back as long and are narrowed to int. If the
						// Volume variable or its range is missing, the defaults 0 and 100 are
						// reported. Nothing is reported if the service is missing.
						minimum = Long.valueOf(
								stateVariableAllowedValueRange.getMinimum())
								.intValue();
						maximum = Long.valueOf(
								stateVariableAllowedValueRange.getMaximum())
								.intValue();
					}
				}
				
				if (listener != null) {
					listener.onReceivedVolumeRange(minimum, maximum);
				}

			}

		}

	}

	/**
	 * lowerVolume
	 */
	public void lowerVolume() {

		// decrement the member variable:
		mediaRendererVolume -= 30;

		// The cached volume steps by 30 from the last value; for example, 50 becomes 20. The cache
		// changes before SetVolume is sent and stays changed even if the renderer rejects the
		// value.
		setVolumeAction(mediaRendererVolume);
	}
	
	public void next() {

		nextAction();

	}

	public void pausePlay() {
		
		pauseAction();
	}

	
	public void playThisOn(final MediaObject mediaObject, final MediaRenderer primaryMediaRenderer, final ActionSuccessCallback actionSuccessCallback) {
		
		// For Dropbox items, getDisplayPath(true) first runs on a background thread.
		// playThisOnImpl then runs from onPostExecute on the thread that started the task, and
		// calls getDisplayPath(true) again there.
		if (mediaObject instanceof  MediaItemDropbox) {
			
			// make sure that we have AsyncTask
			try {
				// If AsyncTask cannot be loaded, the Dropbox item is not played and only an error
				// is logged.
				Class.forName("android.os.AsyncTask");
				
				new AsyncTask<Void, Void, Void>() {

					@Override
					protected Void doInBackground(Void... params) {
						
						// Resolve the display path in the background before playing.
						mediaObject.getDisplayPath(true);
				
						return null;
					}
					
					@Override
					protected void onPostExecute(Void result) {
						
						DLNAControlPoint.this.playThisOnImpl(mediaObject, primaryMediaRenderer, actionSuccessCallback);
					}
					
				}.execute();
				
			} catch (ClassNotFoundException e) {
				Logger.logError("Could not find asynctask class");
			}
			
		} else {
		
			this.playThisOnImpl(mediaObject, primaryMediaRenderer, actionSuccessCallback);
		}
	}
	
	/**
	 * 
	 * @param mediaObject
	 * @param primaryMediaRenderer
	 * @param actionSuccessCallback
	 */
	public void playThisOnImpl(final MediaObject mediaObject, final MediaRenderer primaryMediaRenderer, final ActionSuccessCallback actionSuccessCallback) {
		
		final FlingItemInfo flingItemInfo = getFlingItemInfo(mediaObject, primaryMediaRenderer);

		if (flingItemInfo != null) {

			// TODO there shld be a better way of getting MT to store the current transport state.
			Logger.logDebug("playThisOnImpl: transportState is: " + this.transportState);
			
			// Only STOPPED or NO_MEDIA_PRESENT go straight to SetAVTransportURI then Play; every
			// other state, including null before any transport info has arrived, sends Stop first.
			// Each step runs only from the previous step's success callback, so a failed or
			// skipped step ends the chain with nothing but a log line, and actionSuccessCallback
			// is never called.
			if (this.transportState == TransportState.STOPPED || this.transportState == TransportState.NO_MEDIA_PRESENT) {
				this.setAVTransportURI(flingItemInfo, new ActionSuccessCallback() {
					
					@Override
					public void success() {
						
						DLNAControlPoint.this.playAction(actionSuccessCallback);
					}
					
				});					
			} else {

				// shut down, then fling.
				this.stopAction(new ActionSuccessCallback() {

					@Override
					public void success() {

						DLNAControlPoint.this.setAVTransportURI(flingItemInfo, new ActionSuccessCallback() {

							@Override
							public void success() {

								DLNAControlPoint.this.playAction(actionSuccessCallback);
							}
						});
					}
				});
			}
		}
	}

	
	public void previous() {

		previousAction();

	}
	

	/**
	 * raiseVolume
	 */
	public void raiseVolume() {

		// increment the member variable:
		mediaRendererVolume += 30;

		// The cached volume steps up by 30; for example, 50 becomes 80. The cache changes whether
		// or not SetVolume succeeds.
		setVolumeAction(mediaRendererVolume);
	}

	public void resumePlay() {

		resumePlayAction();

	}

	public void seekTo(final long targetPositionInMillis) {

		seekToAction(targetPositionInMillis);
	}
	
	public void setVolume(int volumeValue) {

		// we first need to set the volume at the rendering device
		// directly by
		// calling SetVolume..

		setVolumeAction(volumeValue);
	}

	/**
	 * startMonitoring
	 * 
	 * Takes a weak reference to the listener and subscribes to the
	 * renderer's transport and rendering control events.
	 * 
	 * @param listenerRef
	 */
	public void startMonitoring(WeakReference<IControlPointListener> listenerRef) {
		
		// set the member reference
		
		if (mediaRenderer == null) {
			Logger.logError("startMonitoring failed because no renderer was set.");
			return;
		}
		
		// A repeat call for the renderer already monitored returns here, so the listener passed in
		// is ignored and the old one stays. stopMonitoring clears monitoredMediaRenderer, which
		// lets the same renderer be subscribed again.
		if (monitoredMediaRenderer != null && monitoredMediaRenderer.equals(mediaRenderer)) {
		
			Logger.logInfo("Ignoring startMonitoring call; already subscribed to this renderer");
			
			return;
		}
		
		// end any subscriptions held for a previously monitored renderer
		stopMonitoring();
		
		monitoredMediaRenderer = mediaRenderer;
		
		// The weak reference is read once and the result is kept as a strong field until
		// stopMonitoring. If it is already cleared, listener is null and every listener call below
		// is skipped.
		this.listener = listenerRef.get();
		
		// The client state machine is only built here. Until startMonitoring has run, forceState
		// fails on the null machine and only logs a warning, so transportState stays unchanged.
		this.clientStateMachine = StateMachineBuilder.build(
				AVTransportClientStateMachine.class, 
				NoMediaPresent.class, 
				new Class<?>[] { IControlPointListener.class }, 
				new Object[] { this.listener }
			);		
		
		Service avTransportService = mediaRenderer.getDevice().findService(
				new UDAServiceId("AVTransport"));

		Service renderingControlService = mediaRenderer.getDevice()
				.findService(new UDAServiceId("RenderingControl"));

		// listenerRef is read again for each callback, so these may get a different, possibly
		// null, listener than this.listener if the referent is collected in between.
		avTransportCallback = new AVTransportCallback(
				avTransportService, listenerRef.get());

		renderingControlCallback = new RenderingControlCallback(
				renderingControlService,  listenerRef.get());

		AndroidUpnpService upnpService = DeviceManager.getInstance(false).getUpnpService();

		upnpService.getControlPoint().execute(avTransportCallback);

		upnpService.getControlPoint().execute(renderingControlCallback);

		// Since call backs do not have current value, we need to run
		// get command here.
		getVolumeRange();

		// Since call backs do not have current value, we need to run
		// get command here.
		getVolume();

		// Update transport information
		updateTransportInfo();
	}

	/**
	 * stop media
	 */
	public void stop() {

		// Stop is sent with no follow-up callback.
		this.stopAction(null);

	}

	/**
	 * stopMonitoring stops listening to the events that might come from a
	 * given renderer. startMonitoring() starts listening once again.
	 */
	public synchronized void stopMonitoring() {

		Logger.logInfo("stopMonitoring");

		// transportState and the state machine are left as they are, so playThisOnImpl still picks
		// its path from the last known state.
		monitoredMediaRenderer = null;
		this.listener = null;
		
		if (this.avTransportCallback != null) {
			
			// This will cause the dlna control point to cancel the subscription call.
			this.avTransportCallback.end();
			
			// Then this call will be made.
			this.avTransportCallback.stopListening();
			
			// Clearing the callbacks means the update*Info methods throw on avTransportCallback,
			// which their catch blocks log, until startMonitoring subscribes again.
			this.avTransportCallback = null;
		}
		
		if (this.renderingControlCallback != null) {
			
			this.renderingControlCallback.end();
			this.renderingControlCallback.stopListening();
			
			this.renderingControlCallback = null;
		}

	}
	
	public void updateMediaInfo() {

		Logger.logError("Calling GetMediaInfo...");

		AndroidUpnpService upnpService = DeviceManager.getInstance(false).getUpnpService();

		try {

			// avTransportCallback is null before startMonitoring and after stopMonitoring. The
			// resulting NullPointerException is caught and logged below.
			upnpService.getControlPoint().execute(new GetMediaInfo(
					new UnsignedIntegerFourBytes(0L), avTransportCallback.getService()) {

						@Override
						public void received(ActionInvocation invocation,
								MediaInfo mediaInfo) {
							
							if (listener != null) {
								listener.onReceivedMediaInfo(mediaInfo);
							}
						}

						@Override
						public void failure(ActionInvocation invocation,
								UpnpResponse operation, String defaultMsg) {
							
							if (listener != null) {
								listener.onMediaInfoFailure(defaultMsg);
							}
						}

					});

		} catch (Exception ex) {
			Logger.logError(
					"requestMediaInfoUpdate callbacks can be null", ex);
		}
	}
	
	
	public void updatePositionInfo() {

		Logger.logVerbose("Calling GetPositionInfo...");

		AndroidUpnpService upnpService = DeviceManager.getInstance(false).getUpnpService();

		try {

			upnpService.getControlPoint().execute(
					new GetPositionInfo(new UnsignedIntegerFourBytes(0L),
							avTransportCallback.getService()) {

						@Override
						public void received(ActionInvocation invocation, PositionInfo positionInfo) {

							if (listener != null) {
								listener.onReceivedPositionInfo(positionInfo);
							}
						}

						@Override
						public void failure(ActionInvocation invocation,
								UpnpResponse operation, String defaultMsg) {

							// Position failures are reported through onMediaInfoFailure.
							if (listener != null) {
								listener.onMediaInfoFailure(defaultMsg);
							}

						}

					});

		} catch (Exception ex) {
			Logger.logError(
					"requestPositionInfoUpdate callbacks can be null", ex);
		}
	}
	
	

	/**
	 * updateTransportInfo
	 */
	public void updateTransportInfo() {

		Logger.logError("Calling GetTransportInfo...");

		AndroidUpnpService upnpService = DeviceManager.getInstance(false).getUpnpService();

		try {

			upnpService.getControlPoint().execute(
					new GetTransportInfo(avTransportCallback.getService()) {

						@Override
						public void received(ActionInvocation invocation,
								TransportInfo transportInfo) {


							// The state machine and transportState are updated before the listener
							// is told, so a listener that starts a new fling from this callback
							// already sees the new state.
							DLNAControlPoint.this.forceState(transportInfo.getCurrentTransportState());
							
							if (listener != null) {
								listener.onReceivedTransportStatus(transportInfo);
							}
						}

						// The output map is turned into a TransportInfo here and passed to
						// received. If that throws NullPointerException, the error is only logged
						// and neither received nor failure reaches the listener.
						@Override
						public void success(ActionInvocation invocation) {

							try {
								received(invocation, new TransportInfo(
										invocation.getOutputMap()));
							} catch (NullPointerException ex) {

								Logger.logError(
										"NullPointerException in GetTransportInfo.success",
										ex);
								return;
							}
						}

						@Override
						public void failure(ActionInvocation invocation,
								UpnpResponse operation, String defaultMsg) {
							
							if (listener != null) {
								listener.onTransportStatusFailure(defaultMsg);
							} 

						}

					});

		} catch (Exception ex) {
			Logger.logError(
					"requestTransportInfoUpdate callbacks can be null", ex);
		}
	}
}
